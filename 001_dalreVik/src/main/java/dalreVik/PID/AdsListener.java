/*
 * Receives cyclic ADS notifications and decodes their payload into a ParameterPID. Each onEvent
 * call reads nine little-endian floats from the notified bytes and stores each one by its byte
 * offset into the shared PID object. It then sets the object's Notification flag and interrupts
 * the thread given at construction, so that thread can react to fresh data. onEvent holds the
 * listener's monitor while it runs, and other code can lock the same monitor to read PID without
 * seeing a half-written update.
 */
package dalreVik.PID;

import de.beckhoff.jni.tcads.AdsNotificationHeader;
import de.beckhoff.jni.tcads.AmsAddr;
import de.beckhoff.jni.tcads.CallbackListenerAdsState;

public class AdsListener implements CallbackListenerAdsState {
    /**
     * Thread interrupted after every decoded notification.
     */
    Thread Par;
    public ParameterPID PID = new ParameterPID();
    public AdsListener (Thread Parc){
        this.Par = Parc;
    }
    @Override
    public synchronized void onEvent(AmsAddr addr, AdsNotificationHeader notification, long user){
        // typically this is the way to write the data into a receiving byte buffer of the ADS notification
        // notification handle, timestamp, datalength are provided along with the notification
        byte[] byteArr = notification.getData();
        // Steps i = 0,4,...,32, nine floats from 36 bytes, matching the 36-byte notification
        // length.
        for (int i=0;i < 8*4+1 ;i+=4){
            // The PLC sends each float low byte first, and reversing gives the high-byte-first
            // order ByteArraytoInt expects: bytes 00 00 80 3F become 3F 80 00 00, bits 0x3F800000,
            // which is 1.0f.
            byte []bytinv = new byte [4];
            bytinv[0]=byteArr[i+3];
            bytinv[1]=byteArr[i+2];
            bytinv[2]=byteArr[i+1];
            bytinv[3]=byteArr[i];
            int bits = ByteArraytoInt(bytinv,0);
            float floatVal = Float.intBitsToFloat(bits);
            switch (i){
                case 0:
                    PID.ftimecur = floatVal;
                    break;
                case 4:
                    PID.fUk= floatVal;
                    break;
                case 8:
                    PID.fYk=floatVal;
                    break;
                case 12:
                    PID.fRk=floatVal;
                    break;
                case 16:
                    PID.fKp=floatVal;
                    break;
                case 20:
                    PID.fTi=floatVal;
                    break;
                case 24:
                    PID.fTd=floatVal;
                    break;
                case 28:
                    PID.fT=floatVal;
                    break;
                case 32:
                    PID.fTc=floatVal;
                    break;
            }
        }
        // Flag and interrupt come last, so the woken thread finds all nine fields already written.
        PID.Notification = true;
        Par.interrupt();
       
      }
    /**
     * Packs bytes[0] to bytes[3] into an int, with the first byte as the highest.
     */
    private int ByteArraytoInt(byte[] bytes, int offset) {
        int ret = 0;
        for (int i=0; i<4 && i+offset<bytes.length; i++) {
            ret <<= 8;
            ret |= bytes[i] & 0xFF;
        }
        return ret;
    }
  }
