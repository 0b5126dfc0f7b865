/*
 * A numeric text field that reads a digit limit, a decimal-place count and a soft-keyboard flag
 * from its layout attributes. The constructor then sets the field's input type and a
 * DecimalDigitsFilter from those values. getValue and setValue convert the text to and from
 * BigDecimal.
 */
package dev.bradavio.brewersbook;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import app.brewing.AttrIds;
import app.util.DecimalDigitsFilter;

import java.math.BigDecimal;

public class DecimalEditText extends AppCompatEditText {
    /**
     * Defaults for when the layout leaves an attribute unset; the constructor overwrites all three
     * before it configures the field.
     */
    public int maxDigits = 10;
    public int decimalPlaces = 2;
    public boolean showSoftInputOnFocus = true;

    public DecimalEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Read the attributes declared for this view
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, AttrIds.ATTRS, 0, 0);

        try {
            // Indexes 0, 1 and 2 follow the order of AttrIds.ATTRS, so reordering that
            // array changes which attribute each line reads.
            maxDigits = a.getInt(0, 10);
            decimalPlaces = a.getInt(1, 2);
            showSoftInputOnFocus = a.getBoolean(2, showSoftInputOnFocus);
        } finally {
            // A TypedArray must be recycled once it has been read, and the finally block makes
            // that happen even if a getter throws.
            a.recycle();
        }
        setShowSoftInputOnFocus(showSoftInputOnFocus);
        // Only a positive decimalPlaces adds the decimal flag, so with 0 the field asks for whole
        // numbers only.
        setInputType( ((decimalPlaces>0) ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_NUMBER ));
        setFilters(new InputFilter[]{new DecimalDigitsFilter(maxDigits, decimalPlaces)});
    }
    public BigDecimal getValue(){
        String v = getText().toString().trim();
        BigDecimal s = BigDecimal.ZERO;
        // Empty, blank or unparsable text leaves the result at zero: "" or "1,5" give 0, while "
        // 2.50 " is trimmed and gives 2.50.
        try {
            s =  new BigDecimal(v);
        } catch (Exception e){
        }
        return  s;
    }
    public void setValue(BigDecimal value){
        // toPlainString avoids exponent notation, so a value of 1E+3 is shown as 1000.
        setText(value.toPlainString());

    }
}
