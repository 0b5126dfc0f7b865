/*
 * Names the kinds of catalog the app lists and converts a stored ID back to its constant. Position
 * and ID are equal for every constant, and toString reads the label at pos from the CATALOG_TYPE
 * array loaded when the class initializes.
 */
package app.options;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;

import java.util.HashMap;
import java.util.Map;

public enum CatalogType {
    BATCHES(0, 0),
    RECIPES(1, 1),
    NET_RECIPES(2, 2),
    XML_RECIPES(3, 3);

    private static Map mapID = new HashMap();
    private static Map mapPos = new HashMap();

    static {
        for (CatalogType value : values()) {
            mapID.put(value.ID, value);
            mapPos.put(value.pos, value);
        }
    }

    private final int ID;
    private final int pos;

    CatalogType(int pos, int ID) {
        this.ID = ID;
        this.pos = pos;
    }

    /**
     * Unknown IDs yield null because HashMap.get finds no key; the int is boxed to Integer to
     * match the boxed keys.
     */
    public static CatalogType fromId(int id) {
        return (CatalogType) mapID.get(id);
    }

    private static String[] spinItems = MyApp.appContext.getResources().getStringArray(R.array.CATALOG_TYPE);

    public int getId() {
        return ID;
    }

    @Override
    public String toString() {
        return spinItems[pos];
    }
}
