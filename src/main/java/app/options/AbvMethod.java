/*
 * Maps the stored integer ID of an ABV calculation method to its constant and supplies each
 * constant's help text. The static block loads the display and help string arrays from app
 * resources before filling the lookup maps.
 */
package app.options;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;

import java.util.HashMap;
import java.util.Map;

public enum AbvMethod {
    STANDARD(0, 0),
    ALTERNATIVE(1, 1);

    private static Map mapID = new HashMap();
    private static Map mapPos = new HashMap();
    private static String[] spinItems;
    private static String[] helpItems;

    static {
        spinItems = MyApp.appContext.getResources().getStringArray(R.array.ABV_METHOD);
        helpItems = MyApp.appContext.getResources().getStringArray(R.array.ABV_METHOD_HELP);
        for (AbvMethod value : values()) {
            mapID.put(value.ID, value);
            mapPos.put(value.pos, value);
        }
    }

    private final int ID;
    private final int pos;

    /**
     * Arguments are (pos, ID); pos is the index into helpItems and ID is the key in mapID.
     */
    AbvMethod(int pos, int ID) {
        this.ID = ID;
        this.pos = pos;
    }

    public static AbvMethod fromId(int id) {
        return (AbvMethod) mapID.get(id);
    }

    /**
     * Indexes by pos, not ID, so ALTERNATIVE (pos 1) returns helpItems[1].
     */
    public String getHelp() {
        return helpItems[pos];
    }
}
