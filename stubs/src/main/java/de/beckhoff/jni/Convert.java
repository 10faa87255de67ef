/* Stand-in for Beckhoff's TcJavaToAds (de.beckhoff.jni.Convert): little-endian, the PLC's byte order. */
package de.beckhoff.jni;

public class Convert {
    /** Reads up to 4 bytes, lowest first; missing high bytes count as 0. */
    public static int ByteArrToInt(byte[] bytes) {
        int value = 0;
        for (int i = Math.min(bytes.length, 4) - 1; i >= 0; i--)
            value = (value << 8) | (bytes[i] & 0xFF);
        return value;
    }

    /** Reads up to 2 bytes, lowest first; a missing high byte counts as 0. */
    public static short ByteArrToShort(byte[] bytes) {
        return (short) ByteArrToInt(bytes.length > 2 ? new byte[] {bytes[0], bytes[1]} : bytes);
    }

    public static byte[] ShortToByteArr(short value) {
        return new byte[] {(byte) value, (byte) (value >> 8)};
    }
}
