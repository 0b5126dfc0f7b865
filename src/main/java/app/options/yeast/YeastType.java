/*
 * Names the yeast families ale, lager, wheat and wine, each with a stored ID and a spinner
 * position of 0 to 3 and a label from the YEAST_TYPE string array. fromId and fromPos map either
 * number back, giving null for one outside that range.
 */
package app.options.yeast;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;

import java.util.HashMap;
import java.util.Map;

public enum YeastType {
    ALE(0, 0),
    LAGER(1, 1),
    WHEAT(2, 2),
    WINE(3, 3);

    private static Map mapID = new HashMap();
    private static Map mapPos = new HashMap();
    private static String[] spinItems;

    static {
        // Loaded once at class initialisation, so MyApp.appContext must be set first.
        spinItems = MyApp.appContext.getResources().getStringArray(R.array.YEAST_TYPE);
        for (YeastType value : values()) {
            mapID.put(value.ID, value);
            mapPos.put(value.pos, value);
        }
    }

    private final int ID;
    private final int pos;

    YeastType(int pos, int ID) {
        this.ID = ID;
        this.pos = pos;
    }

    public static YeastType fromId(int id) {
        return (YeastType) mapID.get(id);
    }

    /**
     * The position of the yeast form's type spinner goes through here when the form is read.
     */
    public static YeastType fromPos(int pos) {
        return (YeastType) mapPos.get(pos);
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
