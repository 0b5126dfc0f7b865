/*
 * Names two pantry date kinds, MNF and EXP, stored as IDs 0 and 1, and renders each constant with
 * its label from the PANTRY_DATE array.
 */
package app.options;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;

import java.util.HashMap;
import java.util.Map;

public enum PantryDate {
    MNF(0, 0),
    EXP(1, 1);

    private static Map mapID = new HashMap();
    private static Map mapPos= new HashMap();
    private static String[] spinItems;

    static {
        spinItems = MyApp.appContext.getResources().getStringArray(R.array.PANTRY_DATE);
        for (PantryDate value : values()) {
            mapID.put(value.ID, value);
            mapPos.put(value.pos, value);
        }
    }

    private final int ID;
    private final int pos;

    PantryDate(int pos, int ID) {
        this.ID = ID;
        this.pos = pos;
    }

    /**
     * Returns null when the ID is neither 0 nor 1.
     */
    public static PantryDate fromId(int id) {
        return (PantryDate) mapID.get(id);
    }

    public int getId() {
        return ID;
    }

    /**
     * Relies on spinItems being loaded in the static block, which runs during class initialization
     * before any constant can be used from outside.
     */
    @Override
    public String toString() {
        return spinItems[pos];
    }
}
