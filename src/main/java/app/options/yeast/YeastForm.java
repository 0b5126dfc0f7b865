/*
 * Names the three forms yeast comes in, dry, liquid and slurry, with stored IDs and spinner
 * positions of 0 to 2 and labels from the YEAST_FORM string array. fromId and fromPos return the
 * constant for either number, or null for a number that has none.
 */
package app.options.yeast;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;

import java.util.HashMap;
import java.util.Map;

public enum YeastForm {
    DRY(0, 0),
    LIQUID(1, 1),
    SLURRY(2, 2);

    private static Map mapID = new HashMap();
    private static Map mapPos = new HashMap();
    private static String[] spinItems;

    static {
        // Loaded once at class initialisation, so MyApp.appContext must be set first.
        spinItems = MyApp.appContext.getResources().getStringArray(R.array.YEAST_FORM);
        for (YeastForm value : values()) {
            mapID.put(value.ID, value);
            mapPos.put(value.pos, value);
        }
    }

    private final int ID;
    private final int pos;

    YeastForm(int pos, int ID) {
        this.ID = ID;
        this.pos = pos;
    }

    public static YeastForm fromId(int id) {
        return (YeastForm) mapID.get(id);
    }

    public static YeastForm fromPos(int pos) {
        return (YeastForm) mapPos.get(pos);
    }

    public static String[] getNames() {
        return spinItems;
    }

    /**
     * The recipe summary uses this ID as the row kind of a pitched yeast.
     */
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
