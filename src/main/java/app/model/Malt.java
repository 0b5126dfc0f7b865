/*
 * Grain ingredient: color in three scales, supplier, extract, moisture, PPG, percent, a
 * non-fermentable flag, and type, category and usage defaulting to grain, base and mash.
 */
package app.model;

import app.grain.GrainCategory;
import app.grain.GrainType;
import app.grain.GrainUsage;

public class Malt extends Ingredient {
    public double mColorSRM;
    public double mColorEBC;
    public double mColorL;
    public String mSupplier = "";
    public double mExtract;
    public double mMoisture = 0.0;
    public double mPPG;
    public double mPercent;
    public boolean mNonFerment;
    public GrainType mType = GrainType.GRAIN;
    public GrainCategory mCat = GrainCategory.BASE;
    public GrainUsage mUsage = GrainUsage.MASH;
}
