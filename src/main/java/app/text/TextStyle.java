/*
 * Wraps one Paint whose style is set at construction; the shorter constructors default to
 * Typeface.DEFAULT, black and left alignment.
 */
package app.text;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/*
 * Holds a text Paint configured with size, typeface, color and alignment.
 */
public class TextStyle
{
	public final Paint paint = new Paint();

	public TextStyle(int size)
	{
		applyStyle(size, Typeface.DEFAULT, Color.BLACK, Paint.Align.LEFT);
	}

	public TextStyle(int size, Typeface fontStyle)
	{
		applyStyle(size, fontStyle, Color.BLACK, Paint.Align.LEFT);
	}

	public TextStyle(int size, Typeface fontStyle, int color)
	{
		applyStyle(size, fontStyle, color, Paint.Align.LEFT);
	}

	public TextStyle(int size, Typeface fontStyle, int color, Paint.Align align)
	{
		applyStyle(size, fontStyle, color, align);
	}

	/**
	 * Calling this again restyles the same final Paint in place; each call also sets
	 * anti-aliasing, fill style and a stroke width of 1.
	 */
	public final void applyStyle(int size, Typeface fontStyle, int color, Paint.Align align){
		paint.setTextAlign(align);
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setTextSize(size);
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.FILL);
		paint.setTypeface(fontStyle);
	}
}
