/*
 * Converts between a sort order's stored ID, its position and its label from the SORT array. IDs
 * and positions are equal for all six constants, so fromId and fromPos return the same constant
 * for a given number.
 */
package app.options;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;

import java.util.HashMap;
import java.util.Map;

public enum SortOrder {
    DEFAULT(0, 0),
    NAME(1, 1),
    DATE(2, 2),
    LIKES(3, 3),
    VIEWS(4, 4),
    DOWNLOADS(5,5);

    private static Map mapID = new HashMap();
    private static Map mapPos = new HashMap();

    static {
        for (SortOrder value : values()) {
            mapID.put(value.ID, value);
            mapPos.put(value.pos, value);
        }
    }

    private final int ID;
    private final int pos;

    SortOrder(int pos, int ID) {
        this.ID = ID;
        this.pos = pos;
    }

    public static SortOrder fromId(int id) {
        return (SortOrder) mapID.get(id);
    }

    /**
     * Returns null for a position outside 0 to 5.
     */
    public static SortOrder fromPos(int pos) {
        return (SortOrder) mapPos.get(pos);
    }

    private static String[] spinItems = MyApp.appContext.getResources().getStringArray(R.array.SORT);

    public int getId() {
        return ID;
    }

    public int getPos() {
        return pos;
    }

    /**
     * DOWNLOADS (pos 5) reads the sixth label, so the array must hold at least six strings.
     */
    @Override
    public String toString() {
        return spinItems[pos];
    }
}
