/* Stand-in for Beckhoff's TcJavaToAds (de.beckhoff.jni.tcads.AdsNotificationHeader): one notification's data. */
package de.beckhoff.jni.tcads;

public class AdsNotificationHeader {
    private final byte[] data;

    AdsNotificationHeader(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
