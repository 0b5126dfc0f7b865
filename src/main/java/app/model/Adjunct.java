/*
 * Adjunct ingredient adding type, usage stage, amount unit and a time value with its own unit to
 * the common fields; defaults are flavor, boil, grams and days.
 */
package app.model;

import app.options.MeasureUnit;
import app.options.TimeUnit2;
import app.options.adjunct.AdjunctType;
import app.options.adjunct.AdjunctUsage;

public class Adjunct extends Ingredient {
    public AdjunctType mType = AdjunctType.FLAVOR;
    public AdjunctUsage mUsage = AdjunctUsage.BOIL;
    public MeasureUnit mUnit = MeasureUnit.G;
    public TimeUnit2 mTimeUnit = TimeUnit2.DAY;
    public double mTime = 0.0;

    public Adjunct() {}
}
