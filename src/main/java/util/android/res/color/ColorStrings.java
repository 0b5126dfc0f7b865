/*
 * Formats colour resources as hex text, read through the shared application context.
 */
package util.android.res.color;

import dev.bradavio.brewersbook.MyApp;

/**
 * Colour resources as the hex text that the HTML snippets put after "#".
 */
public class ColorStrings {

    /**
     * A colour resource as "RRGGBB", without the alpha and without "#".
     */
    public static String fromColorRes(int colorRes) {
        // The mask drops alpha and %06X pads with zeros, so 0xFF0000FF gives 0000FF.
        return String.format("%06X", MyApp.appContext.getColor(colorRes) & 0xFFFFFF);
    }
}
