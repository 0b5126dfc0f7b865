/*
 * Enumerates the item kinds the app handles, with IDs 0 to 13 equal to their positions, and turns
 * a stored ID back into its constant. Unlike the other enums here it loads no resources, so it
 * initializes without an app context.
 */
package app.options;

import java.util.HashMap;
import java.util.Map;

public enum ItemType {
    RECIPE(0, 0),
    GRAIN(1, 1),
    STEP(2, 2),
    HOP(3, 3),
    YEAST(4,4),
    OTHER(5,5),
    TODO(6,6),
    LOG(7, 7),
    TITLE(8, 8),
    WATER(9, 9),
    WATER_TARGET(10, 10),
    WATER_PROFILE(11, 11),
    BEER_STYLE(12, 12),
    LOGO(13, 13);

    private static Map mapID = new HashMap();
    private static Map mapPos = new HashMap();

    static {
        for (ItemType value : values()) {
            mapID.put(value.ID, value);
            mapPos.put(value.pos, value);
        }
    }

    private final int ID;
    private final int pos;

    ItemType(int pos, int ID) {
        this.ID = ID;
        this.pos = pos;
    }

    /**
     * Returns null for any ID outside 0 to 13.
     */
    public static ItemType fromId(int id) {
        return (ItemType) mapID.get(id);
    }

    public int getId() {
        return ID;
    }

    /**
     * Every constant renders as an empty string, so no label text is produced for any item type.
     */
    @Override
    public String toString() {
        return "";
    }
}
