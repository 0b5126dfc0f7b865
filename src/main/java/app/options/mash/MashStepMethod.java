/*
 * Lists the three ways a mash step reaches its temperature, with stored IDs equal to their spinner
 * positions and labels from the MASH_STEP_METHOD string array. Only IDs are mapped; a spinner
 * position is turned into a constant by indexing allValues.
 */
package app.options.mash;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;

import java.util.HashMap;
import java.util.Map;

public enum MashStepMethod {
    HEATING(0, 0),
    INFUSION(1, 1),
    DECOCTION(2, 2);

    private static Map mapID = new HashMap();
    private static String[] spinItems;

    static {
        // Loaded once at class initialisation, so MyApp.appContext must be set first.
        spinItems = MyApp.appContext.getResources().getStringArray(R.array.MASH_STEP_METHOD);
        for (MashStepMethod value : values()) {
            mapID.put(value.ID, value);
        }
    }

    private final int ID;
    private final int pos;

    MashStepMethod(int pos, int ID) {
        this.ID = ID;
        this.pos = pos;
    }

    public static MashStepMethod fromId(int id) {
        return (MashStepMethod) mapID.get(id);
    }

    /**
     * values() keeps declaration order, which is also the pos order, so allValues()[2] is
     * DECOCTION.
     */
    public static MashStepMethod[] allValues() {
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
