/*
 * Rounds doubles and reads them from form text. normalize rounds through round and turns NaN or
 * infinity into 0; readDouble and readInt go through parseDouble, so a blank or bad EditText
 * always yields 0.
 */
package common.base.util.math;

import android.widget.EditText;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Number helpers shared by the recipe calculations and the input forms.
 */
public class NumberUtils {

    /**
     * Rounds half up to the given number of decimal places. NaN and infinities are returned as
     * they are.
     */
    public static double round(double value, int places) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        // Going through Double.toString rounds the printed decimal, not the binary value: 2.675
        // becomes 2.68, where rounding the binary value would give 2.67.
        return new BigDecimal(Double.toString(value)).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * A result that is not a finite number becomes 0; anything else is rounded to two places.
     */
    public static double normalize(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return 0;
        }
        return round(value, 2);
    }

    /**
     * Only an upper cap: limit(12, 10) gives 10, and limit(-5, 10) gives -5.
     */
    public static double limit(double value, double max) {
        return Math.min(value, max);
    }

    /**
     * Blank or unparsable text reads as 0; a decimal comma is accepted.
     */
    public static double parseDouble(String text) {
        if (text == null) {
            return 0;
        }
        try {
            // Trimming comes first, so " 1,5 " reads as 1.5; text with both a thousands point and
            // a decimal comma, such as 1.000,5, does not parse and gives 0.
            return Double.parseDouble(text.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static double readDouble(EditText editText) {
        return parseDouble(editText.getText().toString());
    }

    public static int readInt(EditText editText) {
        // The cast truncates toward zero: 7.9 reads as 7 and -2.5 as -2.
        return (int) readDouble(editText);
    }
}
