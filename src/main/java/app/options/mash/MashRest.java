/*
 * Lists the mash rests in spinner order with the IDs they are stored under, and labels each one
 * with the MASH_REST string array entry at its position. Only an ID map exists, so a spinner
 * position is turned back into a rest by indexing allValues.
 */
package app.options.mash;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Arguments are (pos, ID). IDs 5 and 6 are unused: MASHOUT is stored as 7, which is also where the
 * version 2 upgrade folds stored step 8.
 */
public enum MashRest {
    ACID(0, 0),
    PROTEIN(1, 1),
    B_AMILAS(2, 2),
    A_AMILAS(3, 3),
    SINGL_SAC(4, 4),
    MASHOUT(5, 7);

    private static Map mapID = new HashMap();
    private static String[] spinItems;

    static {
        // Loaded once at class initialisation, so MyApp.appContext must be set first.
        spinItems = MyApp.appContext.getResources().getStringArray(R.array.MASH_REST);
        for (MashRest value : values()) {
            mapID.put(value.ID, value);
        }
    }

    private final int ID;
    private final int pos;

    MashRest(int pos, int ID) {
        this.ID = ID;
        this.pos = pos;
    }

    public static MashRest fromId(int id) {
        return (MashRest) mapID.get(id);
    }

    /**
     * values() follows declaration order, which matches pos, so allValues()[5] is MASHOUT even
     * though its ID is 7.
     */
    public static MashRest[] allValues() {
        return values();
    }

    public int getId() {
        return ID;
    }

    public int getIndex() {
        return pos;
    }

    @Override
    public String toString() {
        return spinItems[pos];
    }
}
