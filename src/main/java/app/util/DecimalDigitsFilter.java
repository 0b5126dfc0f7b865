package app.util;

import android.text.InputFilter;
import android.text.Spanned;

// максимальное количество цифр после разделитля целой и десятичной частей чисел
public class DecimalDigitsFilter implements InputFilter {

    public int integerDigits; // кол-во цифр в целой части числа (до десятичного разделителя)
    public int decimalDigits; // максимальнре количество цифр после разделителя целой и десятичной части чисел

    public DecimalDigitsFilter(int integerDigits, int decimalDigits) {
        this.integerDigits = integerDigits;
        this.decimalDigits = decimalDigits;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        // Builds the text as it would look after this edit, so the checks judge the final result
        // rather than the typed piece alone.
        StringBuilder sb = new StringBuilder(dest).replace(dstart, dend, source.toString());
        // Index of the decimal point. -1 means none has been found yet.
        int d = -1;
        boolean isCorrect = true;
        int l = sb.length();   // найдем сколько цифр уже в строке
        for (int i = 0; i < l; i++) {
            // Only '.' counts as a separator. Any other character counts toward the length.
            if (sb.charAt(i) == '.') { //проверочки для обработки десятичной точки
                if (d >= 0) { // нашли уже еще и вторую десятичную точку - готовы уходить на облоГА!!!
                    isCorrect = false;
                    break;
                } else {d = i;}
            }
        }
        if (d < 0) { // если десятичного разделителя нет, вообще еще - используем общие правила до запятой...
            isCorrect = isCorrect && l <= integerDigits;
        } else {  // выходим за пределы целой части числа?
            // For example, with integerDigits 3 and decimalDigits 2, "123.45" gives d=3 and
            // 5-3-1=2, so it is accepted. "123.456" is rejected.
            isCorrect = isCorrect &&
                    d <= integerDigits &&   // это слева от десятичного разделителя и
                    l - d - 1 <= decimalDigits;  // а это уже правая часть числа...
        }
        if (isCorrect) {
            // Returning null keeps the edit as typed.
            return null;
        } else {
            // A rejected deletion returns the removed range, so dest stays unchanged.
            if (source.equals("")) { // erase
                return dest.subSequence(dstart, dend);
            }
            // A rejected insertion is replaced by nothing, so the typed characters are dropped.
            return "";
        }
    }

}
