/*
 * Maps an SRM value to a hex colour string through a static table that is filled once, when the
 * class loads. srmColor clamps its input to the range 1 to 41. Values inside that range are
 * rounded to zero places with NumberUtils.round, and the result is looked up in the table.
 */
package app.brewing;

import common.base.util.math.NumberUtils;

import java.util.HashMap;
import java.util.Map;

public class SrmColors {
    /**
     * Keys are boxed Doubles from 1.0 to 41.0, so a lookup must also use a Double; an Integer with
     * the same value would not match.
     */
    public static Map srmColors = new HashMap();
    static {
        srmColors.put((double) 1, "#FFE699");
        srmColors.put((double) 2, "#FFD878");
        srmColors.put((double) 3, "#FFCA5A");
        srmColors.put((double) 4, "#FFBF42");
        srmColors.put((double) 5, "#FBB123");
        srmColors.put((double) 6, "#F8A600");
        srmColors.put((double) 7, "#F39C00");
        srmColors.put((double) 8, "#EA8F00");
        srmColors.put((double) 9, "#E58500");
        srmColors.put((double) 10, "#DE7C00");
        srmColors.put((double) 11, "#D77200");
        srmColors.put((double) 12, "#CF6900");
        srmColors.put((double) 13, "#CB6200");
        srmColors.put((double) 14, "#C35900");
        srmColors.put((double) 15, "#BB5100");
        srmColors.put((double) 16, "#B54C00");
        srmColors.put((double) 17, "#B04500");
        srmColors.put((double) 18, "#A63E00");
        srmColors.put((double) 19, "#A13700");
        srmColors.put((double) 20, "#9B3200");
        srmColors.put((double) 21, "#952D00");
        srmColors.put((double) 22, "#8E2900");
        srmColors.put((double) 23, "#882300");
        srmColors.put((double) 24, "#821E00");
        srmColors.put((double) 25, "#7B1A00");
        srmColors.put((double) 26, "#771900");
        srmColors.put((double) 27, "#701400");
        srmColors.put((double) 28, "#6A0E00");
        srmColors.put((double) 29, "#660D00");
        srmColors.put((double) 30, "#5E0B00");
        srmColors.put((double) 31, "#5A0A02");
        srmColors.put((double) 32, "#600903");
        srmColors.put((double) 33, "#520907");
        srmColors.put((double) 34, "#4C0505");
        srmColors.put((double) 35, "#470606");
        srmColors.put((double) 36, "#420607");
        srmColors.put((double) 37, "#3D0708");
        srmColors.put((double) 38, "#370607");
        srmColors.put((double) 39, "#2D0607");
        srmColors.put((double) 40, "#1F0506");
        srmColors.put((double) 41, "#000000");
    }

    public SrmColors() {}

    public static String srmColor(double srm) {
        double col;
        // Clamping keeps every out-of-range lookup on a present key: 50 becomes 41 and 0.3 becomes
        // 1.
        if (srm > 41) {
            col = 41;
        } else if (srm < 1) {
            col = 1;
        } else {
            // A value such as 12.6, rounded to zero places, is looked up as the key 13.0.
            col = NumberUtils.round(srm, 0);
        }
        // The cast is needed because the map is raw; a key that is not in the table returns null.
        return (String)srmColors.get(col);
    }
}
