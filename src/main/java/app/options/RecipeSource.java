/*
 * Declares two recipe sources, each with a pos used for its label and a separate ID, and renders
 * each constant using the RECIPE_SOURCE array.
 */
package app.options;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;

import java.util.HashMap;
import java.util.Map;

public enum RecipeSource {
    BLB(0, 1),
    GOOGLE(1, 2);

    private static Map mapID = new HashMap();
    private static Map mapPos = new HashMap();

    static {
        for (RecipeSource value : values()) {
            mapID.put(value.ID, value);
            mapPos.put(value.pos, value);
        }
    }

    private final int ID;
    private final int pos;

    /**
     * Arguments are (pos, ID): GOOGLE(1, 2) is labelled with spinItems[1] but keyed as 2 in mapID.
     */
    RecipeSource(int pos, int ID) {
        this.ID = ID;
        this.pos = pos;
    }

    private static String[] spinItems = MyApp.appContext.getResources().getStringArray(R.array.RECIPE_SOURCE);

    @Override
    public String toString() {
        return spinItems[pos];
    }
}
