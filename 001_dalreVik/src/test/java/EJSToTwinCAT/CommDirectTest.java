/*
 * Checks CommDirect against the stub PLC: the letter after the last dot picks REAL or BOOL, and
 * write skips items it cannot parse without touching the stored value.
 */
package EJSToTwinCAT;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CommDirectTest {
    private final CommDirect plc = new CommDirect();

    @Test
    public void typeFollowsTheFirstLetterOfTheName() {
        plc.openPort(true, "", 821);
        plc.write("MAIN.fX=1.5");
        plc.write("MAIN.bY=1");
        assertEquals("1.5", plc.read("MAIN.fX"));
        assertEquals("1", plc.read("MAIN.bY"));
        plc.closePort();
    }

    @Test
    public void itemsWithoutValueOrWithBadValueAreSkipped() {
        plc.openPort(true, "", 831);
        plc.write("MAIN.fX=2");
        plc.write("MAIN.bY=1");
        plc.write("MAIN.fX");
        plc.write("MAIN.fX=abc");
        // Short.parseShort rejects "true", so a BOOL takes only a number such as 1.
        plc.write("MAIN.bY=true");
        assertEquals("2.0", plc.read("MAIN.fX"));
        assertEquals("1", plc.read("MAIN.bY"));
        plc.closePort();
    }
}
