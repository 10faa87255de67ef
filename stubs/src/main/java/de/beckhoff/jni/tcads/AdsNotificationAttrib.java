/* Stand-in for Beckhoff's TcJavaToAds (de.beckhoff.jni.tcads.AdsNotificationAttrib): how a notification is sent. */
package de.beckhoff.jni.tcads;

public class AdsNotificationAttrib {
    private long cbLength;
    private int nTransMode;
    private long dwChangeFilter;

    public long getCbLength() {
        return cbLength;
    }

    public void setCbLength(long cbLength) {
        this.cbLength = cbLength;
    }

    public int getNTransMode() {
        return nTransMode;
    }

    public void setNTransMode(int nTransMode) {
        this.nTransMode = nTransMode;
    }

    /** The cycle, in 100 ns units. */
    public long getDwChangeFilter() {
        return dwChangeFilter;
    }

    public void setDwChangeFilter(long dwChangeFilter) {
        this.dwChangeFilter = dwChangeFilter;
    }

    /** The stand-in sends on every cycle at once, so there is no delay to bound. */
    public void setNMaxDelay(long nMaxDelay) {
    }
}
