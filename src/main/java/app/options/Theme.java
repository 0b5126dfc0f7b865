/*
 * Converts a stored theme ID into SYSTEM, LIGHT or DARK and labels each constant from the THEME
 * array. The static block loads the arrays before building the lookup maps.
 */
package app.options;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;

import java.util.HashMap;
import java.util.Map;

public enum Theme {
    SYSTEM(0, 0),
    LIGHT(1, 1),
    DARK(2, 2);

    private static Map mapID = new HashMap();
    private static Map mapPos = new HashMap();
    private static String[] spinItems;
    private static String[] helpItems;

    static {
        spinItems = MyApp.appContext.getResources().getStringArray(R.array.THEME);
        helpItems = MyApp.appContext.getResources().getStringArray(R.array.THEME);
        for (Theme value : values()) {
            mapID.put(value.ID, value);
            mapPos.put(value.pos, value);
        }
    }

    private final int ID;
    private final int pos;

    Theme(int pos, int ID) {
        this.ID = ID;
        this.pos = pos;
    }

    /**
     * IDs 0, 1 and 2 return SYSTEM, LIGHT and DARK; any other ID returns null.
     */
    public static Theme fromId(int id) {
        return (Theme) mapID.get(id);
    }

    /**
     * The label index is pos, which equals ID for every constant.
     */
    @Override
    public String toString() {
        return spinItems[pos];
    }
}
