/*
 * Names the acid added to brewing water, or none, with a stored ID and a spinner position, both 0
 * to 3, and a label from the ACID_TYPE string array. fromId and fromIndex read the two maps that
 * the static block fills; displayNames returns the array for a spinner.
 */
package app.options.water;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;

import java.util.HashMap;
import java.util.Map;

public enum AcidType {
    NOACID(0, 0),
    LACTIC(1, 1),
    PHOSPHORIC(2, 2),
    CITRIC(3, 3);

    private static Map mapID = new HashMap();
    private static Map mapPos = new HashMap();
    private static String[] spinItems;

    static {
        // Loaded once at class initialisation, so MyApp.appContext must be set first.
        spinItems = MyApp.appContext.getResources().getStringArray(R.array.ACID_TYPE);
        for (AcidType value : values()) {
            mapID.put(value.ID, value);
            mapPos.put(value.pos, value);
        }
    }

    private final int ID;
    private final int pos;

    AcidType(int pos, int ID) {
        this.ID = ID;
        this.pos = pos;
    }

    public static AcidType fromId(int id) {
        return (AcidType) mapID.get(id);
    }

    /**
     * Index 0 gives NOACID, and an index outside 0 to 3 gives null.
     */
    public static AcidType fromIndex(int index) {
        return (AcidType) mapPos.get(index);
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
