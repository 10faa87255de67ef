/*
 * Wraps an ADS connection to a PLC. openPort opens a port and registers a cyclic 36-byte
 * notification whose callback fills an AdsListener; readInfo copies that listener's latest
 * snapshot into a caller's object. writeInfo packs a 26-byte little-endian record into index group
 * 0x4020 at offset 0x10, and the plc methods send ADS state changes with empty payloads. Writes
 * return 1864 while no port is open, and closePort removes the notification, the callback and the
 * port in that order.
 */
package dalreVik.PID;

import de.beckhoff.jni.JNIByteBuffer;
import de.beckhoff.jni.JNILong;
import de.beckhoff.jni.tcads.AdsCallDllFunction;
import de.beckhoff.jni.tcads.AdsCallbackObject;
import de.beckhoff.jni.tcads.AdsNotificationAttrib;
import de.beckhoff.jni.tcads.AmsAddr;

public class libEJToBhoff {
    /**
     * Zero means no port is open; it is the only open/closed test used here.
     */
    long port = 0;
    AmsAddr addr = new AmsAddr();
    JNILong notification = new JNILong();
    /**
     * Captures the thread that constructs this object; each notification interrupts that thread.
     */
    AdsListener listener = new AdsListener(Thread.currentThread());
    AdsCallbackObject callObject = new AdsCallbackObject();
    /**
     * Returns the existing port unchanged if one is already open. NotifCycle and NotifLimit are in
     * milliseconds, and PLC becomes the AMS port of the target.
     */
    public long openPort(boolean localNetAddr, String txtNetString,int PLC, int NotifCycle,int NotifLimit){
        if (this.port == 0){
            this.port = AdsCallDllFunction.adsPortOpen();
            if (localNetAddr == false)
                this.addr.setNetIdString(txtNetString);
            else{
                // If the local address lookup fails, the port just opened is closed and 0 is
                // returned.
                long nErr = AdsCallDllFunction.getLocalAddress(this.addr);
                if (nErr != 0){
                    AdsCallDllFunction.adsPortClose();
                    this.port = 0;
                    return 0;
                }
            }
            this.addr.mPort = PLC;
            AdsNotificationAttrib attr = new AdsNotificationAttrib();
            // 1   set up notification attributes
      // length of the notified data in byte
            attr.setCbLength(36L);

      // ads transemission mode, ONCHANGE  = 4, CYCLIC = 3    
            attr.setNTransMode(3);
            // limits given in ms, converted to 100 ns units
            long NotifCyclens= 10000L*NotifCycle;
            // For example, NotifLimit 10 gives 100000, which is 10 ms in 100 ns ticks.
            long NotifLimitns= 10000L*NotifLimit;
            
      // maximum delay, maximum cycle-time
            attr.setDwChangeFilter(NotifCyclens); 
            attr.setNMaxDelay(NotifLimitns);
            // The listener is attached before the notification is added, so the first callback
            // already has a receiver.
            this.callObject.addListenerCallbackAdsState(listener);                            
            // A failed registration is only printed, and the port number is still returned.
            long nErr = AdsCallDllFunction.adsSyncAddDeviceNotificationReq(this.addr,
                    0x4020, // PLC memory index group        
                    0x0,
                    attr,
                    42L, // user handle
                    this.notification
                    );            if (nErr != 0)
               System.out.println("Error: Add notification: 0x"+Long.toHexString(nErr));
        }
        return this.port;
    }    
    public long closePort(){
        if (this.port != 0){
            // This result is overwritten below, so the return value reflects only adsPortClose: 1
            // on failure, 0 on success. The port is reset to 0 in both cases.
            long nErr = AdsCallDllFunction.adsSyncDelDeviceNotificationReq(this.addr, notification);
            this.callObject.removeListenerCallbackAdsState(listener);
            nErr = AdsCallDllFunction.adsPortClose();
            this.port = 0;
            if (nErr != 0L)
                return 1L;
            else
                return 0L;
        }
        return this.port;
    } 
    /**
     * Splits value high byte first: 0x3F800000 gives 3F 80 00 00.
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
     * Returns the ADS error code, or 1864 without sending anything when no port is open.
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
     * Sends ADS state 5 with device state 0; the returned error code is not kept.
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
    /**
     * As plcRun, with ADS state 4.
     */
    public void plcStart(){
        // no payload
       int buffsize = 0;
       int adsState = 4;
       int devState = 0;
       JNIByteBuffer databuff = new JNIByteBuffer(buffsize);
       //byte buffer
       writeControl(adsState, devState, databuff);
    }
    /**
     * As plcRun, with ADS state 6.
     */
    public void plcStop(){
        // no payload
       int buffsize = 0;
       int adsState = 6;
       int devState = 0;
       JNIByteBuffer databuff = new JNIByteBuffer(buffsize);
       //byte buffer
       writeControl(adsState, devState, databuff);
    }
     /**
      * As plcRun, with ADS state 2.
      */
     public void plcReset(){
        // no payload
       int buffsize = 0;
       int adsState = 2;
       int devState = 0;
       JNIByteBuffer databuff = new JNIByteBuffer(buffsize);
       //byte buffer
       writeControl(adsState, devState, databuff);
    }
     /**
      * Copies the listener's latest values into the caller's object, under the listener's lock so
      * that a copy never mixes two updates.
      */
     public synchronized void  readInfo(ParameterPID PID){
       synchronized (this.listener){
         // Only the flag and the nine floats are copied; the caller's bAutomatic and bExterna keep
         // their values.
         PID.Notification = this.listener.PID.Notification;
         PID.ftimecur = this.listener.PID.ftimecur;
         PID.fUk = this.listener.PID.fUk;
         PID.fRk = this.listener.PID.fRk;
         PID.fYk = this.listener.PID.fYk;
         PID.fKp = this.listener.PID.fKp;
         PID.fTi = this.listener.PID.fTi;
         PID.fTd = this.listener.PID.fTd;
         PID.fT = this.listener.PID.fT;
         PID.fTc = this.listener.PID.fTc;
       }
    }
     /**
      * Returns the ADS error code, 0 on success or 1864 when no port is open. Floats are written
      * in the order fKp, fTi, fTd, fT, fTc, fRkinternal.
      */
     public synchronized long writeInfo (float fKp, float fTi, float fTd, float fT,float fTc, float fRkinternal, boolean bAutomatic,boolean bExterna){
          long nErr = 0L;
            //from pid values to JNIByteparm
         if (this.port != 0){
            int datasize = 4*6+1+1; //6 floats, 2 bools
            JNIByteBuffer paquete = new JNIByteBuffer(datasize);
            byte []paquetebyte = new byte [datasize];
            int i = 0;
            // i takes the values 0, 4, ..., 20: six floats, each placed at byte offset i.
            for (i=0;i < 4*5+1 ;i+=4)
            {
                float floatVal = 10;
                switch (i){
                    case 0:
                        floatVal = fKp;
                        break;
                    case 4:
                        floatVal = fTi;
                        break;
                    case 8:
                        floatVal = fTd;
                        break;
                    case 12:
                        floatVal = fT;
                        break;
                    case 16:
                        floatVal = fTc;
                        break;
                    case 20:   
                        floatVal = fRkinternal;
                        break;
                }
                int bits = Float.floatToIntBits(floatVal);
                byte byteArr[] = intToByteArray(bits);
                // Storing the bytes reversed puts the low byte first, so fKp 1.0f lands as 00 00
                // 80 3F in bytes 0 to 3.
                paquetebyte[i]=byteArr[3];
                paquetebyte[i+1]=byteArr[2];
                paquetebyte[i+2]=byteArr[1];
                paquetebyte[i+3]=byteArr[0];
            }
            // The flags occupy bytes 24 and 25, the two bytes after the floats, as 1 for true and
            // 0 for false.
            if (bAutomatic == true)
                paquetebyte[24]=(byte)1;
            else
                paquetebyte[24]=(byte)0;
            if (bExterna == true)
                paquetebyte[25]=(byte)1;
            else
                paquetebyte[25]=(byte)0;
            paquete.setByteArray(paquetebyte);
            // Writes at offset 0x10 of group 0x4020, whose first 36 bytes are the ones the
            // notification delivers.
            nErr = AdsCallDllFunction.adsSyncWriteReq(this.addr,
                0x4020, // PLC memory index group
                0x10, // index offset
                paquete.getUsedBytesCount(),
                paquete);
        } else   
           nErr=1864L; //PORT_NOT_OPEN_ERROR
        return nErr; 
    }
  
}
