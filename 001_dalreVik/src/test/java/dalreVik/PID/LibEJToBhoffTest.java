/*
 * Checks the PID library against the stub PLC: the cyclic notification returns what writeInfo
 * wrote, and a closed port neither takes writes nor interrupts the test thread.
 */
package dalreVik.PID;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LibEJToBhoffTest {

    @Test
    public void notificationGivesBackWhatWriteInfoWrote() throws Exception {
        libEJToBhoff plc = new libEJToBhoff();
        plc.openPort(true, "", 801, 20, 40);
        assertEquals(0, plc.writeInfo(1, 2, 3, 4, 5, 6, true, false));
        ParameterPID pid = new ParameterPID();
        // Up to 50 sleeps of 5 s; each interrupt from a notification reads the PID values again,
        // until fKp shows the written 1.
        for (int tries = 0; pid.fKp != 1 && tries < 50; tries++) {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException ex) { // the listener's signal
                plc.readInfo(pid);
            }
        }
        plc.closePort();
        // Clears an interrupt that a last notification may have left, so it cannot hit a later
        // test on this thread.
        Thread.interrupted();
        assertEquals(1, pid.fKp, 0);
        assertEquals(2, pid.fTi, 0);
        assertEquals(3, pid.fTd, 0);
        assertEquals(4, pid.fT, 0);
        assertEquals(5, pid.fTc, 0);
    }

    @Test
    public void closedPortGetsNoWritesAndNoNotifications() throws Exception {
        libEJToBhoff plc = new libEJToBhoff();
        plc.openPort(true, "", 811, 20, 40);
        plc.closePort();
        Thread.interrupted();
        Thread.sleep(200); // a notification now would interrupt it
        // The test expects 1864 from writeInfo once the port is closed, not the 0 of an open one.
        assertEquals(1864, plc.writeInfo(1, 2, 3, 4, 5, 6, true, false));
    }
}
