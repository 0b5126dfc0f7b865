/*
 * Names what brewing water is diluted with, or no dilution, with a stored ID and a spinner
 * position of 0 to 3 and a label from the WATER_DILUTION string array. fromId and fromIndex turn
 * either number back into a constant; index and getId go the other way.
 */
package app.options.water;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;

import java.util.HashMap;
import java.util.Map;

public enum WaterDilution {
    NODILUTED(0, 0),
    DISTILLED(1, 1),
    RO(2, 2),
    SOURCE(3, 3);

    private static Map mapID = new HashMap();
    private static Map mapPos = new HashMap();
    private static String[] spinItems;

    static {
        // Loaded once at class initialisation, so MyApp.appContext must be set first.
        spinItems = MyApp.appContext.getResources().getStringArray(R.array.WATER_DILUTION);
        for (WaterDilution value : values()) {
            mapID.put(value.ID, value);
            mapPos.put(value.pos, value);
        }
    }

    private final int ID;
    private final int pos;

    WaterDilution(int pos, int ID) {
        this.ID = ID;
        this.pos = pos;
    }

    /**
     * An ID without a constant gives null; NODILUTED is ID 0, the first spinner entry.
     */
    public static WaterDilution fromId(int id) {
        return (WaterDilution) mapID.get(id);
    }

    public static WaterDilution fromIndex(int index) {
        return (WaterDilution) mapPos.get(index);
    }

    public static String[] displayNames() {
        return spinItems;
    }

    public int getId() {
        return ID;
    }

    public int index() {
        return pos;
    }

    @Override
    public String toString() {
        return spinItems[pos];
    }
}
