/*
 * Holds the two carbonation methods, bottle sugar and forced keg, each with a stored ID and a
 * spinner position of 0 or 1. The label is the CARBON_TYPE string array entry at that position;
 * getSpinItems hands the whole array to a spinner, and toPos gives a constant's position.
 */
package app.options.fermentation;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;

import java.util.HashMap;
import java.util.Map;

public enum CarbonType {
    BOTTLE_SUGAR(0, 0),
    KEG_FORCE(1, 1);

    private static Map mapID = new HashMap();
    private static Map mapPos = new HashMap();
    private static String[] spinItems;

    static {
        // Loaded once at class initialisation, so MyApp.appContext must be set first.
        spinItems = MyApp.appContext.getResources().getStringArray(R.array.CARBON_TYPE);
        for (CarbonType value : values()) {
            mapID.put(value.ID, value);
            mapPos.put(value.pos, value);
        }
    }

    private final int ID;
    private final int pos;

    CarbonType(int pos, int ID) {
        this.ID = ID;
        this.pos = pos;
    }

    /**
     * Any ID other than 0 or 1 gives null.
     */
    public static CarbonType fromId(int id) {
        return (CarbonType) mapID.get(id);
    }

    public static CarbonType fromPos(int pos) {
        return (CarbonType) mapPos.get(pos);
    }

    public static String[] getSpinItems() {
        return spinItems;
    }

    public int getId() {
        return ID;
    }

    public int toPos() {
        return pos;
    }

    @Override
    public String toString() {
        return spinItems[pos];
    }
}
