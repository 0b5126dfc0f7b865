/*
 * Appends formatted numbers to a StringBuilder and shows the finished text in a TextView. Callers
 * chain appendCellCount or appendPitchRate, each adding its separator, and finish with
 * appendAndShow, which adds the label.
 */
package common.text.build.append;

import android.widget.TextView;

import app.options.UnitSystem;

/**
 * Builds the yeast starter result texts: a number, a separator, then the unit label.
 */
public class TextAppender {

    /** Cells in billions, one decimal place. */
    public static void appendCellCount(double cells, StringBuilder builder, String separator) {
        builder.append(UnitSystem.toOneDecimalString(cells)).append(separator);
    }

    /** Pitch rate in million cells per ml per °P, two decimal places. */
    public static void appendPitchRate(double rate, StringBuilder builder, String separator) {
        builder.append(UnitSystem.toTwoDecimalString(rate)).append(separator);
    }

    /**
     * The builder keeps its text after it is shown.
     */
    public static void appendAndShow(StringBuilder builder, String label, TextView view) {
        builder.append(label);
        view.setText(builder.toString());
    }
}
