package EJSToTwinCAT;

import obdaTia.libEJToBhoff;

/**
 * PLC variables by name as text, for the experiments server. The type comes from the first letter
 * after the last dot, as the PLC variables are named: b for a BOOL (0 or 1), any other for a REAL.
 */
public class CommDirect extends libEJToBhoff {

    private static boolean isBool(String name) {
        // The check starts after the last dot: "MAIN.bY" is checked at index 5. A name with no dot
        // is checked at its first letter, since lastIndexOf gives -1.
        return name.startsWith("b", name.lastIndexOf('.') + 1);
    }

    /**
     * Reads "MAIN.name" and gives its value as text.
     */
    public String read(String name) {
        if (isBool(name))
            return String.valueOf(readBySymbolByte(name.getBytes()));
        return String.valueOf(readBySymbolReal(name.getBytes()));
    }

    /**
     * Writes "MAIN.name=value"; an item with no '=' or whose value does not parse is skipped.
     */
    public void write(String item) {
        // The limit of 2 keeps any later '=' in the value. "MAIN.fX=1=2" gives the value "1=2",
        // which then fails to parse and is skipped.
        String[] nameValue = item.split("=", 2);
        if (nameValue.length < 2)
            return;
        // Short.parseShort also rejects "true" and numbers outside a short, so those BOOL writes
        // are dropped too.
        try {
            if (isBool(nameValue[0]))
                writeBySymbolByte(nameValue[0].getBytes(), Short.parseShort(nameValue[1].trim()));
            else
                writeBySymbolReal(nameValue[0].getBytes(), Float.parseFloat(nameValue[1].trim()));
        }
        catch (NumberFormatException ex) {

        }
    }
}
