/*
 * Converts between a time unit's stored ID, its position in the TIME_UNITS label array and its
 * localized name. IDs run one higher than positions, so the two lookups disagree for the same
 * number: fromId(2) returns HOUR while fromPos(2) returns MIN.
 */
package app.options;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;

import java.util.HashMap;
import java.util.Map;

public enum TimeUnit2 {
    DAY(0, 1),
    HOUR(1, 2),
    MIN(2, 3),
    WEEK(3, 4),
    YEAR(4, 5);

    private static Map mapID = new HashMap();
    private static Map mapPos = new HashMap();

    static {
        for (TimeUnit2 value : values()) {
            mapID.put(value.ID, value);
            mapPos.put(value.pos, value);
        }
    }

    private final int ID;
    private final int pos;

    /**
     * Arguments are (pos, ID), so WEEK(3, 4) shows spinItems[3] and is stored as 4.
     */
    TimeUnit2(int pos, int ID) {
        this.ID = ID;
        this.pos = pos;
    }

    /**
     * Returns null for 0 or for anything above 5.
     */
    public static TimeUnit2 fromId(int id) {
        return (TimeUnit2) mapID.get(id);
    }

    public static TimeUnit2 fromPos(int pos) {
        return (TimeUnit2) mapPos.get(pos);
    }

    private static String[] spinItems = MyApp.appContext.getResources().getStringArray(R.array.TIME_UNITS);

    /**
     * Returns the array the enum indexes, ordered by pos, not a copy.
     */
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
