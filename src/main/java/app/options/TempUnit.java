/*
 * Converts a stored temperature unit ID into C or F and exposes each constant's ID and label, with
 * labels loaded from the TEMP array in the static block.
 */
package app.options;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;

import java.util.HashMap;
import java.util.Map;

public enum TempUnit {
    C(0, 0),
    F(1, 1);

    private static Map mapID = new HashMap();
    private static Map mapPos = new HashMap();
    private static String[] spinItems;

    static {
        spinItems = MyApp.appContext.getResources().getStringArray(R.array.TEMP);
        for (TempUnit value : values()) {
            mapID.put(value.ID, value);
            mapPos.put(value.pos, value);
        }
    }

    private final int ID;
    private final int pos;

    TempUnit(int pos, int ID) {
        this.ID = ID;
        this.pos = pos;
    }

    /**
     * IDs equal positions here, so fromId(1) returns F; any other ID gives null.
     */
    public static TempUnit fromId(int id) {
        return (TempUnit) mapID.get(id);
    }

    public int getId() {
        return ID;
    }

    /**
     * Indexes by pos, so F shows the second entry of the TEMP array.
     */
    @Override
    public String toString() {
        return spinItems[pos];
    }
}
