/*
 * Grades yeast flocculation from low to very high, each with a stored ID and a spinner position of
 * 0 to 3 and a label from the FLOCCULATION string array. Two maps from the static block let fromId
 * and fromPos return the constant, or null for a number they lack.
 */
package app.options.yeast;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;

import java.util.HashMap;
import java.util.Map;

public enum Flocculation {
    LOW(0, 0),
    MEDIUM(1, 1),
    HIGH(2, 2),
    VERY_HIGH(3, 3);

    private static Map mapID = new HashMap();
    private static Map mapPos = new HashMap();
    private static String[] spinItems;

    static {
        // Loaded once at class initialisation, so MyApp.appContext must be set first.
        spinItems = MyApp.appContext.getResources().getStringArray(R.array.FLOCCULATION);
        for (Flocculation value : values()) {
            mapID.put(value.ID, value);
            mapPos.put(value.pos, value);
        }
    }

    private final int ID;
    private final int pos;

    Flocculation(int pos, int ID) {
        this.ID = ID;
        this.pos = pos;
    }

    public static Flocculation fromId(int id) {
        return (Flocculation) mapID.get(id);
    }

    public static Flocculation fromPos(int pos) {
        return (Flocculation) mapPos.get(pos);
    }

    public static String[] getNames() {
        return spinItems;
    }

    public int getId() {
        return ID;
    }

    public int getPos() {
        return pos;
    }

    @Override
    public String toString() {
        // The label is looked up by position, so the string array must list the grades in the same
        // order.
        return spinItems[pos];
    }
}
