/*
 * Orders the fermentation stages from pitching to conditioning, with stored IDs and spinner
 * positions of 0 to 4 and labels from the YEAST_STEP string array. The static block's two maps
 * back fromId and fromPos, which return null for a number without a constant.
 */
package app.options.yeast;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;

import java.util.HashMap;
import java.util.Map;

public enum YeastStep {
    /**
     * The recipe summary gives only PITCH rows a form icon; every later stage gets kind -1.
     */
    PITCH(0, 0),
    PRIMARY(1, 1),
    SECONDARY(2, 2),
    TERTIARY(3, 3),
    CONDITIONING(4, 4);

    private static Map mapID = new HashMap();
    private static Map mapPos = new HashMap();
    private static String[] spinItems;

    static {
        // Loaded once at class initialisation, so MyApp.appContext must be set first.
        spinItems = MyApp.appContext.getResources().getStringArray(R.array.YEAST_STEP);
        for (YeastStep value : values()) {
            mapID.put(value.ID, value);
            mapPos.put(value.pos, value);
        }
    }

    private final int ID;
    private final int pos;

    YeastStep(int pos, int ID) {
        this.ID = ID;
        this.pos = pos;
    }

    public static YeastStep fromId(int id) {
        return (YeastStep) mapID.get(id);
    }

    public static YeastStep fromPos(int pos) {
        return (YeastStep) mapPos.get(pos);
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
        return spinItems[pos];
    }
}
