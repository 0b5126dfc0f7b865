/*
 * Maps a stored ID to a final-gravity calculation method and supplies its help text. The static
 * block loads the FG_METHOD and FG_METHOD_HELP arrays before filling the maps, so getHelp can be
 * used as soon as the class is initialized.
 */
package app.options;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;

import java.util.HashMap;
import java.util.Map;

public enum FgMethod {
    SIMPLE(0, 0),
    ADVANCED(1, 1);

    private static Map mapID = new HashMap();
    private static Map mapPos = new HashMap();
    private static String[] spinItems;
    private static String[] helpItems;

    static {
        spinItems = MyApp.appContext.getResources().getStringArray(R.array.FG_METHOD);
        helpItems = MyApp.appContext.getResources().getStringArray(R.array.FG_METHOD_HELP);
        for (FgMethod value : values()) {
            mapID.put(value.ID, value);
            mapPos.put(value.pos, value);
        }
    }

    private final int ID;
    private final int pos;

    FgMethod(int pos, int ID) {
        this.ID = ID;
        this.pos = pos;
    }

    public static FgMethod fromId(int id) {
        return (FgMethod) mapID.get(id);
    }

    /**
     * Indexed by pos: ADVANCED (pos 1) returns the second entry, so the help array must hold at
     * least two strings.
     */
    public String getHelp() {
        return helpItems[pos];
    }
}
