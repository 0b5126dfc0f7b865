/*
 * Yeast ingredient: lab, strain, type, form, attenuation, flocculation, temperature range and
 * value, time, pressure settings, step, log date and reuse count. Defaults are ale, dry, medium
 * flocculation and pitch.
 */
package app.model;

import app.options.MeasureUnit;
import app.options.TimeUnit2;
import app.options.yeast.Flocculation;
import app.options.yeast.YeastForm;
import app.options.yeast.YeastStep;
import app.options.yeast.YeastType;

public class Yeast extends Ingredient {
    public String mLab = "";
    public String mStrain = "";
    public YeastType mType = YeastType.ALE;
    public YeastForm mForm = YeastForm.DRY;
    public double mAttenu = 0.0;
    public Flocculation mFloc = Flocculation.MEDIUM;
    public double mTemp_MIN = 0.0;
    public double mTemp_MAX = 0.0;
    public double mTemp = 0.0;
    public double mTime = 0.0;
    public int mPress = 0;
    public double mPressure = 0.0;
    public YeastStep mStep = YeastStep.PITCH;

    /**
     * Unit of mTime, days by default; mUnit below is the amount unit, grams by default.
     */
    public TimeUnit2 mTimeUnit = TimeUnit2.DAY;
    public MeasureUnit mUnit = MeasureUnit.G;

    public long mLogDate = 0;
    public int mNumReusing = 0;
}
