/*
 * Converts a stored potency unit ID into EDB or PPG and labels each constant by position from the
 * POTENCIAL_UNIT array.
 */
package app.options;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;

import java.util.HashMap;
import java.util.Map;

public enum PotencyUnit {
    EDB(0, 0),
    PPG(1, 1);

    private static Map mapID = new HashMap();
    private static Map mapPos = new HashMap();
    private static String[] spinItems;

    static {
        // Loaded before the maps are filled; the array needs at least two entries because toString
        // indexes it at pos 0 and 1.
        spinItems = MyApp.appContext.getResources().getStringArray(R.array.POTENCIAL_UNIT);
        for (PotencyUnit value : values()) {
            mapID.put(value.ID, value);
            mapPos.put(value.pos, value);
        }
    }

    private final int ID;
    private final int pos;

    PotencyUnit(int pos, int ID) {
        this.ID = ID;
        this.pos = pos;
    }

    /**
     * Returns null for any ID other than 0 or 1.
     */
    public static PotencyUnit fromId(int id) {
        return (PotencyUnit) mapID.get(id);
    }

    @Override
    public String toString() {
        return spinItems[pos];
    }
}
