/*
 * Converts between a brewing method's stored ID, its list position and its localized label. Each
 * constant carries two numbers: pos indexes the BREW_METHOD string array and keys mapPos, while ID
 * keys mapID and is one higher than pos for every constant.
 */
package app.options;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;

import java.util.HashMap;
import java.util.Map;

public enum BrewMethod {
    ALL_GRAIN(0, 1),
    BIAB(1, 2),
    EXTRACT(2, 3),
    PARTIAL_MASH(3, 4);

    private static Map mapID = new HashMap();
    private static Map mapPos = new HashMap();

    static {
        for (BrewMethod value : values()) {
            mapID.put(value.ID, value);
            mapPos.put(value.pos, value);
        }
    }

    private final int ID;
    private final int pos;

    /**
     * Arguments are (pos, ID), so EXTRACT(2, 3) gets pos 2 and ID 3: fromId(3) and fromPos(2) both
     * return EXTRACT, and toString reads spinItems[2].
     */
    BrewMethod(int pos, int ID) {
        this.ID = ID;
        this.pos = pos;
    }

    /**
     * Returns null for an ID with no constant, such as 0.
     */
    public static BrewMethod fromId(int id) {
        return (BrewMethod) mapID.get(id);
    }


    public static BrewMethod fromPos(int pos) {
        return (BrewMethod) mapPos.get(pos);
    }

    private static String[] spinItems = MyApp.appContext.getResources().getStringArray(R.array.BREW_METHOD);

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
