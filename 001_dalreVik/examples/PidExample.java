import dalreVik.PID.ParameterPID;
import dalreVik.PID.libEJToBhoff;

/**
 * Writes PID values to the local PLC (runtime port 801) and prints them as its cyclic
 * notifications give them back, twice.
 */
public class PidExample {

    public static void main(String[] args) {
        // readInfo is called only after the sleep, so the listener's interrupt must reach this
        // thread, the one that runs main.
        libEJToBhoff plc = new libEJToBhoff(); // its listener interrupts this thread
        plc.openPort(true, "", 801, 100, 200);
        plc.writeInfo(1.5f, 2f, 0.5f, 0.1f, 0.05f, 20f, true, false);
        printNext(plc);
        plc.writeInfo(3f, 4f, 1f, 0.1f, 0.05f, 25f, true, false);
        printNext(plc);
        plc.closePort();
    }

    /** Sleeps until the next notification, then prints what it brought. */
    static void printNext(libEJToBhoff plc) {
        try {
            // Ten seconds only bounds the wait. A notification ends it early, and the thrown
            // exception clears the thread's interrupt flag.
            Thread.sleep(10000);
        } catch (InterruptedException notified) {
        }
        ParameterPID pid = new ParameterPID();
        plc.readInfo(pid);
        System.out.println("Kp " + pid.fKp + " Ti " + pid.fTi + " Td " + pid.fTd + " T " + pid.fT + " Tc " + pid.fTc);
    }
}
