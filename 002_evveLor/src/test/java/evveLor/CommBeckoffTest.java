/*
 * Drives CommBeckoff's text protocol: processMsg returns what the caller should send again, or
 * empty, and getMsg holds the reply to the last message.
 */
package evveLor;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class CommBeckoffTest {
    /**
     * A new instance is made for each test and opened by open before it; port 841 is used only in
     * this class.
     */
    private final CommBeckoff comm = new CommBeckoff(841, "", true, "MAIN", "camera");

    @Before
    public void open() {
        comm.startComm();
    }

    @Test
    public void requestRepeatsThroughWritesUntilNoread() {
        assertEquals("", comm.processMsg("WRITE#fA=2"));
        String repeat = comm.processMsg("REQUEST#fA");
        assertEquals("REQUEST#fA", repeat);
        assertEquals("#2.0", comm.getMsg());
        // While a REQUEST is active, other commands return it too, so the caller keeps repeating
        // it until NOREAD; an empty message then clears the reply.
        assertEquals(repeat, comm.processMsg("WRITE#fA=3"));
        assertEquals(repeat, comm.processMsg(repeat));
        assertEquals("#3.0", comm.getMsg());
        assertEquals("", comm.processMsg("NOREAD"));
        assertEquals("OK NOREAD", comm.getMsg());
        comm.processMsg("");
        assertEquals("", comm.getMsg());
    }

    @Test
    public void runTakesAReadTimeAndKeepsItOnABadOne() {
        comm.processMsg("RUN#200");
        assertEquals(200, comm.getTimeRead());
        assertEquals("OK RUN", comm.getMsg());
        comm.processMsg("RUN#soon");
        assertEquals(200, comm.getTimeRead());
    }

    @Test
    public void resetClearsThePlcAndEndClosesThePort() {
        comm.processMsg("WRITE#fB=4");
        comm.processMsg("RESET");
        assertEquals("OK RESET", comm.getMsg());
        comm.processMsg("WRITE#fB=5");
        assertEquals("END", comm.processMsg("END"));
        assertEquals("OK END", comm.getMsg());
        comm.processMsg("READ#fB");
        // After END the port is closed and reads give 0.0; reopening shows that fB=5, written
        // after RESET zeroed the PLC, was kept.
        assertEquals("#0.0", comm.getMsg());
        comm.startComm();
        comm.processMsg("READ#fB");
        assertEquals("#5.0", comm.getMsg());
    }
}
