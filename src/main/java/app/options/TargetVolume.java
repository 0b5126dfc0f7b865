/*
 * Distinguishes a kettle target volume from a fermenter one, converting between stored ID, list
 * position and label. ID and pos are both 0 for KETTLE and 1 for FERMENTER, and the labels come
 * from the TARGET_VOLUME array.
 */
package app.options;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;

import java.util.HashMap;
import java.util.Map;

public enum TargetVolume {
    KETTLE(0, 0),
    FERMENTER(1, 1);


    private static Map mapID = new HashMap();
    private static Map mapPos = new HashMap();

    static {
        for (TargetVolume value : values()) {
            mapID.put(value.ID, value);
            mapPos.put(value.pos, value);
        }
    }

    private final int ID;
    private final int pos;

    TargetVolume(int pos, int ID) {
        this.ID = ID;
        this.pos = pos;
    }

    public static TargetVolume fromId(int id) {
        return (TargetVolume) mapID.get(id);
    }


    /**
     * Position 0 gives KETTLE, 1 gives FERMENTER, and any other position gives null.
     */
    public static TargetVolume fromPos(int pos) {
        return (TargetVolume) mapPos.get(pos);
    }

    private static String[] spinItems = MyApp.appContext.getResources().getStringArray(R.array.TARGET_VOLUME);

    public int getId() {
        return ID;
    }

    public int getPos() {
        return pos;
    }

    /**
     * Indexes by pos, so FERMENTER shows the second TARGET_VOLUME entry.
     */
    @Override
    public String toString() {
        return spinItems[pos];
    }
}
