package obdaTia;

import de.beckhoff.jni.Convert;
import de.beckhoff.jni.JNIByteBuffer;
import de.beckhoff.jni.tcads.AdsCallDllFunction;
import de.beckhoff.jni.tcads.AmsAddr;

    /**
     * One ADS port and target address per instance; port 0 means not open, and every request
     * checks that first.
     */
    public class libEJToBhoff {
    long port = 0;
    AmsAddr addr = new AmsAddr();
    /**
     * Opening twice is a no-op that returns the existing port. Returns 0 when the local address
     * cannot be read, after closing the port; otherwise the nonzero port number.
     */
    public long openPort(boolean localNetAddr, String txtNetString,int PLC){
        if (port == 0){
            this.port = AdsCallDllFunction.adsPortOpen();
            if (localNetAddr == false)
                addr.setNetIdString(txtNetString);
            else{
                long nErr = AdsCallDllFunction.getLocalAddress(addr);
                if (nErr != 0){
                    AdsCallDllFunction.adsPortClose();
                    this.port = 0;
                    return 0;
                }
            }
            // The PLC runtime port is set only on the first successful open; later calls with
            // another value are ignored.
            addr.mPort = PLC;
        }
        return this.port;
    }    
    /**
     * Returns 1 if the close call reported an error, 0 on success or when the port was already
     * closed; the port is marked closed in both cases.
     */
    public long closePort(){
        if (this.port != 0){
            long nErr = AdsCallDllFunction.adsPortClose();
            port = 0;
            if (nErr != 0L)
                return 1L;
            else
                return 0L;
        }
        return this.port;
    } 
    /**
     * Three round trips: resolve the symbol name to a 4-byte handle, read the value through that
     * handle, then release the handle. Returns the ADS error code, 0 on success, 1864 when no port
     * is open.
     */
    private long readBySymbol(JNIByteBuffer databuff,JNIByteBuffer symbuff){
        JNIByteBuffer hdlbuff = new JNIByteBuffer(4);
        //byte buffer
        long nErr = 0L;
        long symHandle = 0;    
        if (this.port != 0){
      // fetch the handle of the symbol by its name
            nErr = AdsCallDllFunction.adsSyncReadWriteReq(this.addr,
                    61443L, // get handle by name index group        
                    0x0,
                    hdlbuff.getUsedBytesCount(),
                    hdlbuff,
                    symbuff.getUsedBytesCount(),
                    symbuff);
            // A handle lookup failure is returned as is, so no read is sent with handle 0.
            if (nErr != 0) {
                return nErr;
            }
            byte byteArr[] = hdlbuff.getByteArray();
            // The handle bytes are passed to Convert as they come from the buffer; the same value
            // is reused as index offset in group 0xF005.
            symHandle= Convert.ByteArrToInt(byteArr);

     // read symbol value with handle fetched before
        nErr=AdsCallDllFunction.adsSyncReadReq(this.addr,
                0xF005, // value by handle index group
                symHandle, // symHandle
                databuff.getUsedBytesCount(),
                databuff);
            // release the handle, so that handles do not pile up on the PLC
            AdsCallDllFunction.adsSyncWriteReq(this.addr, 0xF006, 0x0, hdlbuff.getUsedBytesCount(), hdlbuff);
            } else 
                nErr=1864L; //PORT_NOT_OPEN_ERROR
            return nErr;
    }
     /**
      * Same handle lookup and release as readBySymbol, with a write of databuff to that handle.
      */
     private long writeBySymbol(JNIByteBuffer databuff,JNIByteBuffer symbuff){
        JNIByteBuffer hdlbuff = new JNIByteBuffer(4);
        //byte buffer
        long nErr = 0L;
        long symHandle = 0;    
        if (this.port != 0){
      // fetch the handle of the symbol by its name
            nErr = AdsCallDllFunction.adsSyncReadWriteReq(this.addr,
                    61443L, // get handle by name index group        
                    0x0,
                    hdlbuff.getUsedBytesCount(),
                    hdlbuff,
                    symbuff.getUsedBytesCount(),
                    symbuff);
            if (nErr != 0) {
                return nErr;
            }
            byte byteArr[] = hdlbuff.getByteArray();
            symHandle= Convert.ByteArrToInt(byteArr);
     // write symbol value with handle fetched before
        nErr=AdsCallDllFunction.adsSyncWriteReq(this.addr,
                0xF005, // value by handle index group
                symHandle, // symHandle
                databuff.getUsedBytesCount(),
                databuff);
            // release the handle, so that handles do not pile up on the PLC
            AdsCallDllFunction.adsSyncWriteReq(this.addr, 0xF006, 0x0, hdlbuff.getUsedBytesCount(), hdlbuff);
            } else 
                nErr=1864L; //PORT_NOT_OPEN_ERROR
            return nErr;
     }

     /**
      * Reads a 1-byte symbol. Returns 0 on any error, so a failed read looks like a stored 0.
      */
     public short readBySymbolByte(byte []btSymName){
        short intVal = 0;
        JNIByteBuffer symbuff = new JNIByteBuffer(btSymName.length);
        symbuff.setByteArray(btSymName);
        // length of the value
        int buffsize = 1;
        JNIByteBuffer databuff = new JNIByteBuffer(buffsize);
        //byte buffer
        long nErr= readBySymbol(databuff,symbuff);
        if (nErr == 0L){
            byte byteArr[] = databuff.getByteArray();
            intVal = Convert.ByteArrToShort(byteArr);
        }
        return intVal;
         }
     /**
      * Reads a 4-byte REAL symbol. Returns 0.0 on any error, which cannot be told apart from a
      * stored 0.0.
      */
     public float readBySymbolReal(byte []btSymName){
        float floatVal = 0;
        JNIByteBuffer symbuff = new JNIByteBuffer(btSymName.length);
        symbuff.setByteArray(btSymName);
        // length of the value
        int buffsize = 4;        
        JNIByteBuffer databuff = new JNIByteBuffer(buffsize);
        //byte buffer
        long nErr= readBySymbol(databuff,symbuff);
        if (nErr == 0L){
            byte byteArr[] = databuff.getByteArray();
            // The PLC sends the float little-endian and byteArraytoInt builds the int big-endian,
            // so the bytes are reversed first. Example: 1.0f arrives as 00 00 80 3F and becomes
            // 0x3F800000.
            byte []bytinv = new byte [4];
            bytinv[0]=byteArr[3];
            bytinv[1]=byteArr[2];
            bytinv[2]=byteArr[1];
            bytinv[3]=byteArr[0];
            int bits = byteArraytoInt(bytinv,0);
            floatVal = Float.intBitsToFloat(bits);
        }
        return floatVal;
        }
     /**
      * The buffer holds one byte while ShortToByteArr yields a short's bytes; the result code of
      * the write is discarded.
      */
     public void writeBySymbolByte(byte []btSymName, short shortVal){
        JNIByteBuffer symbuff = new JNIByteBuffer(btSymName.length);
        symbuff.setByteArray(btSymName);
        // length of the value
        int buffsize = 1;        
        JNIByteBuffer databuff = new JNIByteBuffer(buffsize);
        //byte buffer
        byte byteArr[] = Convert.ShortToByteArr(shortVal);
        databuff.setByteArray(byteArr);
        writeBySymbol(databuff,symbuff);
   }
       /**
        * intToByteArray is big-endian, so the bytes are reversed into the PLC's little-endian
        * order before sending; errors from the write are discarded.
        */
       public void writeBySymbolReal(byte []btSymName, float floatVal){
        JNIByteBuffer symbuff = new JNIByteBuffer(btSymName.length);
        symbuff.setByteArray(btSymName);
        // length of the value
        int buffsize = 4;        
        JNIByteBuffer databuff = new JNIByteBuffer(buffsize);
        //byte buffer
        int bits = Float.floatToIntBits(floatVal);
        byte byteArr[] = intToByteArray(bits);
            byte []bytinv = new byte [4];
            bytinv[0]=byteArr[3];
            bytinv[1]=byteArr[2];
            bytinv[2]=byteArr[1];
            bytinv[3]=byteArr[0];
        databuff.setByteArray(bytinv);
        writeBySymbol(databuff,symbuff);
    }
     /**
      * Packs up to 4 bytes big-endian from the given offset; stops early on a short array, leaving
      * fewer shifts.
      */
     private int byteArraytoInt(byte[] bytes, int offset) {
        int ret = 0;
        for (int i=0; i<4 && i+offset<bytes.length; i++) {
            ret <<= 8;
            ret |= bytes[i] & 0xFF;
        }
        return ret;
    }
     /**
      * Big-endian: 0x3F800000 becomes 3F 80 00 00.
      */
     private byte[] intToByteArray(int value) {
    byte[] b = new byte[4];
    for (int i = 0; i < b.length; i++) {
        int offset = (b.length - 1 - i) * 8;
        b[i] = (byte) ((value >>> offset) & 0xFF);
    }
    return b;
}  
    /**
     * Sends an ADS state change with an empty payload; returns 1864 without any request when the
     * port is closed.
     */
    private long writeControl(int adsState, int devState, JNIByteBuffer databuff){
        long nErr = 0L;
    if (this.port != 0){
        nErr =AdsCallDllFunction.adsSyncWriteControlReq(this.addr,
                adsState,// ads state,
                devState, // device state,
                databuff.getUsedBytesCount(),
                databuff);
        } else  
            nErr=1864L; //PORT_NOT_OPEN_ERROR
        return nErr;
     }
    /**
     * The four plc* methods differ only in the ADS state code; each discards the returned error.
     */
    public void plcRun(){
        // no payload
       int buffsize = 0;
       int adsState = 5;
       int devState = 0;
       JNIByteBuffer databuff = new JNIByteBuffer(buffsize);
       //byte buffer
       writeControl(adsState, devState, databuff);
    }
    public void plcStart(){
        // no payload
       int buffsize = 0;
       int adsState = 4;
       int devState = 0;
       JNIByteBuffer databuff = new JNIByteBuffer(buffsize);
       //byte buffer
       writeControl(adsState, devState, databuff);
    }
    public void plcStop(){
        // no payload
       int buffsize = 0;
       int adsState = 6;
       int devState = 0;
       JNIByteBuffer databuff = new JNIByteBuffer(buffsize);
       //byte buffer
       writeControl(adsState, devState, databuff);
    }
     public void plcReset(){
        // no payload
       int buffsize = 0;
       int adsState = 2;
       int devState = 0;
       JNIByteBuffer databuff = new JNIByteBuffer(buffsize);
       //byte buffer
       writeControl(adsState, devState, databuff);
    }
}
