/*
 * Gives each adjunct type a stored ID and a spinner position, equal for every constant here, and
 * takes its label from the ADJUNCT_TYPE string array at that position. The static block fills one
 * map per number, so fromId and fromPos can turn either number back into a constant.
 */
package app.options.adjunct;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;

import java.util.HashMap;
import java.util.Map;

public enum AdjunctType {
    FLAVOR(0, 0),
    SPICE(1, 1),
    FINING(2, 2),
    HERB(3, 3),
    WAGENT(4, 4),
    OTHER(5, 5);

    private static Map mapID = new HashMap();
    private static Map mapPos = new HashMap();
    private static String[] spinItems;

    static {
        // Loaded once at class initialisation, so MyApp.appContext must be set first.
        spinItems = MyApp.appContext.getResources().getStringArray(R.array.ADJUNCT_TYPE);
        for (AdjunctType value : values()) {
            mapID.put(value.ID, value);
            mapPos.put(value.pos, value);
        }
    }

    private final int ID;
    private final int pos;

    /**
     * Arguments are in the order pos, then ID.
     */
    AdjunctType(int pos, int ID) {
        this.ID = ID;
        this.pos = pos;
    }

    public static AdjunctType fromId(int id) {
        // An unknown ID gives null, as does an unknown position in fromPos.
        return (AdjunctType) mapID.get(id);
    }

    public static AdjunctType fromPos(int pos) {
        return (AdjunctType) mapPos.get(pos);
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
