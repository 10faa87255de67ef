/* Stand-in for Beckhoff's TcJavaToAds (de.beckhoff.jni.JNILong): a long that a call hands back. */
package de.beckhoff.jni;

public class JNILong {
    private long value;

    public long getLong() {
        return value;
    }

    public void setLong(long value) {
        this.value = value;
    }
}
