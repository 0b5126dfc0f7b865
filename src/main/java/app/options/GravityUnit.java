/*
 * Converts a stored gravity unit ID into its constant and labels each constant from the
 * GRAVITY_UNITS array.
 */
package app.options;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;

import java.util.HashMap;
import java.util.Map;

public enum GravityUnit {
    P(0, 0),
    SG(1, 1);

    private static Map mapID = new HashMap();
    private static Map mapPos = new HashMap();

    static {
        for (GravityUnit value : values()) {
            mapID.put(value.ID, value);
            mapPos.put(value.pos, value);
        }
    }

    private final int ID;
    private final int pos;

    GravityUnit(int pos, int ID) {
        this.ID = ID;
        this.pos = pos;
    }

    /**
     * Returns null for IDs other than 0 and 1.
     */
    public static GravityUnit fromId(int id) {
        return (GravityUnit) mapID.get(id);
    }

    /**
     * Assigned after the static block but still during class initialization, so toString sees it
     * filled; P reads index 0 and SG reads index 1.
     */
    private static String[] spinItems = MyApp.appContext.getResources().getStringArray(R.array.GRAVITY_UNITS);

    @Override
    public String toString() {
        return spinItems[pos];
    }
}
