/*
 * Pairs each point where an adjunct is used, from mash to bottling, with a stored ID and a spinner
 * position, both 0 to 4, and shows it by the ADJUNCT_USAGE entry at its position. fromId and
 * fromPos look constants up in the two maps that the static block fills.
 */
package app.options.adjunct;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;

import java.util.HashMap;
import java.util.Map;

public enum AdjunctUsage {
    MASH(0, 0),
    BOIL(1, 1),
    PRIMARY(2, 2),
    SECONDARY(3, 3),
    BOTTLING(4, 4);

    private static Map mapID = new HashMap();
    private static Map mapPos = new HashMap();
    private static String[] spinItems;

    static {
        // Loaded once at class initialisation, so MyApp.appContext must be set first.
        spinItems = MyApp.appContext.getResources().getStringArray(R.array.ADJUNCT_USAGE);
        for (AdjunctUsage value : values()) {
            mapID.put(value.ID, value);
            mapPos.put(value.pos, value);
        }
    }

    private final int ID;
    private final int pos;

    AdjunctUsage(int pos, int ID) {
        this.ID = ID;
        this.pos = pos;
    }

    public static AdjunctUsage fromId(int id) {
        return (AdjunctUsage) mapID.get(id);
    }

    public static AdjunctUsage fromPos(int pos) {
        return (AdjunctUsage) mapPos.get(pos);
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
        // The label is read by position, so the string array needs at least five entries, one for
        // each position.
        return spinItems[pos];
    }
}
