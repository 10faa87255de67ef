/* Stand-in for Beckhoff's TcJavaToAds (de.beckhoff.jni.JNIByteBuffer): a fixed-size byte buffer. */
package de.beckhoff.jni;

public class JNIByteBuffer {
    private final byte[] bytes;

    public JNIByteBuffer(int size) {
        bytes = new byte[size];
    }

    public int getUsedBytesCount() {
        return bytes.length;
    }

    /** Copies data into the buffer, as much as fits. */
    public void setByteArray(byte[] data) {
        System.arraycopy(data, 0, bytes, 0, Math.min(data.length, bytes.length));
    }

    public byte[] getByteArray() {
        return bytes.clone();
    }
}
