/*
 * Maps a stored country-of-origin ID to its constant, its flag drawable and its localized name.
 * Class initialization fills the ID and position maps from the constants, builds a flag map keyed
 * by ID, and loads the ORIGIN name array, which is indexed by pos. Positions and IDs agree for the
 * countries, but NOTSPECIFIED has pos 8 and ID 99, and NULL uses 100 for both.
 */
package app.options;

import android.graphics.drawable.Drawable;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;

import java.util.HashMap;
import java.util.Map;

public enum Origin {
    USA(0, 0),
    GERMANY(1, 1),
    CZECH(2, 2),
    UK(3, 3),
    SLOVENIA(4, 4),
    NEWZEALAND(5, 5),
    RUSSIA(6, 6),
    POLAND(7, 7),
    NOTSPECIFIED(8, 99),
    NULL(100, 100);

    private static Map mapID = new HashMap();
    private static Map mapPos = new HashMap();
    private static Map mapFlag = new HashMap();

    static {
        for (Origin value : values()) {
            mapID.put(value.ID, value);
            mapPos.put(value.pos, value);
        }
        // Flag keys are IDs, not positions, which is why the last entry uses 99 for NOTSPECIFIED;
        // there is no entry for 100.
        mapFlag.put(0, MyApp.appContext.getDrawable(R.drawable.ic_usa));
        mapFlag.put(1, MyApp.appContext.getDrawable(R.drawable.ic_germany));
        mapFlag.put(2, MyApp.appContext.getDrawable(R.drawable.ic_czech));
        mapFlag.put(3, MyApp.appContext.getDrawable(R.drawable.ic_uk));
        mapFlag.put(4, MyApp.appContext.getDrawable(R.drawable.ic_slovenia));
        mapFlag.put(5, MyApp.appContext.getDrawable(R.drawable.ic_new_zealand));
        mapFlag.put(6, MyApp.appContext.getDrawable(R.drawable.ic_russia));
        mapFlag.put(7, MyApp.appContext.getDrawable(R.drawable.ic_poland));
        mapFlag.put(99, MyApp.appContext.getDrawable(R.drawable.ic_noname));
    }

    private final int ID;
    private final int pos;

    Origin(int pos, int ID) {
        this.ID = ID;
        this.pos = pos;
    }

    public static Origin fromId(int id) {
        return (Origin) mapID.get(id);
    }

    /**
     * Position 8 gives NOTSPECIFIED, while fromId needs 99 for the same constant.
     */
    public static Origin fromPos(int pos) {
        return (Origin) mapPos.get(pos);
    }

    private static String[] spinItems = MyApp.appContext.getResources().getStringArray(R.array.ORIGIN);

    /**
     * Returns the array the enum itself indexes, not a copy, ordered by pos.
     */
    public static String[] getNames() {
        return spinItems;
    }

    /**
     * Looks up by ID: NOTSPECIFIED finds the 99 entry, while NULL finds none and returns null.
     */
    public Drawable getFlag() {
        return (Drawable) mapFlag.get(ID);
    }

    public int getId() {
        return ID;
    }

    public int getPos() {
        return pos;
    }

    @Override
    public String toString() {
        // NULL's pos of 100 lies beyond the name array, so it is handled before indexing; every
        // other pos, 0 to 8, indexes spinItems directly.
        if (pos == 100) return "null";
        return spinItems[pos];
    }
}
