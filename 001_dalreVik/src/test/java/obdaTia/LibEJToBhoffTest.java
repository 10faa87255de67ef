/*
 * Checks symbol access by name through the stub PLC, which keeps one PLC per net id and port, so
 * values outlive closing and reopening a port.
 */
package obdaTia;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LibEJToBhoffTest {
    /**
     * JUnit makes a new instance for each test, so each test has its own libEJToBhoff.
     */
    private final libEJToBhoff plc = new libEJToBhoff();

    @Test
    public void realAndByteSymbolsReadBack() {
        plc.openPort(true, "", 801);
        plc.writeBySymbolReal("MAIN.fReal".getBytes(), 2.5f);
        plc.writeBySymbolByte("MAIN.bByte".getBytes(), (short) 1);
        assertEquals(2.5f, plc.readBySymbolReal("MAIN.fReal".getBytes()), 0f);
        assertEquals(1, plc.readBySymbolByte("MAIN.bByte".getBytes()));
        plc.closePort();
    }

    @Test
    public void closedPortReadsZeroAndWritesNothing() {
        plc.openPort(true, "", 811);
        plc.writeBySymbolReal("MAIN.fKept".getBytes(), 1.5f);
        plc.closePort();
        // While closed, a read gives 0 and the write of 9 below is dropped, as the 1.5 read after
        // reopening shows.
        assertEquals(0f, plc.readBySymbolReal("MAIN.fKept".getBytes()), 0f);
        plc.writeBySymbolReal("MAIN.fKept".getBytes(), 9f);
        plc.openPort(true, "", 811);
        assertEquals(1.5f, plc.readBySymbolReal("MAIN.fKept".getBytes()), 0f);
        plc.closePort();
    }

    @Test
    public void secondOpenGivesTheSamePort() {
        long port = plc.openPort(true, "", 801);
        // A second openPort returns the port already open, whatever its arguments.
        assertEquals(port, plc.openPort(false, "127.0.0.1.1.1", 811));
        plc.closePort();
    }
}
