/* Stand-in for Beckhoff's TcJavaToAds (de.beckhoff.jni.tcads.AmsAddr): an AMS net id and port. */
package de.beckhoff.jni.tcads;

public class AmsAddr {
    private String netId = "";
    public int mPort;

    public void setNetIdString(String netId) {
        this.netId = netId;
    }

    public String getNetIdString() {
        return netId;
    }
}
