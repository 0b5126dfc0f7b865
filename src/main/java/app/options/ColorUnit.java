/*
 * Lists the colour units and turns a stored ID into its constant, with each label taken by pos
 * from the COLOR string array.
 */
package app.options;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;

import java.util.HashMap;
import java.util.Map;

public enum ColorUnit {
    L(0, 0),
    SRM(1, 1),
    EBC(2, 2);

    private static Map mapID = new HashMap();
    private static Map mapPos = new HashMap();

    static {
        for (ColorUnit value : values()) {
            mapID.put(value.ID, value);
            mapPos.put(value.pos, value);
        }
    }

    private final int ID;
    private final int pos;

    /**
     * First argument is pos, second is ID; they are equal here, so fromId(2) returns EBC, whose
     * label is spinItems[2].
     */
    ColorUnit(int pos, int ID) {
        this.ID = ID;
        this.pos = pos;
    }

    /**
     * Gives null for any ID outside 0 to 2.
     */
    public static ColorUnit fromId(int id) {
        return (ColorUnit) mapID.get(id);
    }

    private static String[] spinItems = MyApp.appContext.getResources().getStringArray(R.array.COLOR);

    @Override
    public String toString() {
        return spinItems[pos];
    }
}
