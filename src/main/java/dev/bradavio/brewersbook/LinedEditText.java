/*
 * An edit field that draws a horizontal rule under each text line, like ruled paper, and then
 * draws the text on top.
 */
package dev.bradavio.brewersbook;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class LinedEditText extends AppCompatEditText {
    /**
     * Created once and reused on every onDraw, so drawing allocates no new Rect or Paint per
     * frame.
     */
    public Rect bounds;
    public Paint paint;

    public LinedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        bounds = new Rect();
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(getResources().getColor(R.color.purple_800));
    }

    @Override
    public void onDraw(Canvas canvas) {

        // Lines to rule: enough to fill the view height, or the real line count if the text is
        // longer. For example, a 300 px view with 40 px lines gives 7, but 10 text lines give 10.
        int count = getHeight() / getLineHeight();
        if (getLineCount() > count)
            count = getLineCount();

        Rect r = bounds;
        Paint paint = this.paint;
        // getLineBounds fills r with the first line's horizontal extent and returns its baseline;
        // each rule is drawn 1 px below a baseline and moves down one line height at a time.
        int baseline = getLineBounds(0, r);

        for (int i = 0; i < count; i++) {
            canvas.drawLine(r.left, baseline + 1, r.right, baseline + 1, paint);
            baseline += getLineHeight();
        }
        // The superclass draws after the rules, so the text is painted over the lines rather than
        // under them.
        super.onDraw(canvas);
    }
}
