/*
 * Hop ingredient: alpha, IBU, time, type, usage, form and origin, with origin also kept as text.
 * mOriginPos is transient and starts at -1, so serialization skips it.
 */
package app.model;

import app.options.Origin;
import app.hop.HopForm;
import app.hop.HopType;
import app.hop.HopUsage;

public class Hop extends Ingredient {
    public double mAlfa = 0.0;
    public transient int mOriginPos = -1;
    public HopType mType = HopType.AROMA;
    public HopUsage mUsage = HopUsage.BOIL;
    public HopForm mForm = HopForm.PELLETE;
    public Origin mOrigin = Origin.NULL;
    public double mIBU = 0.0;
    public double mTime = 0.0;
    public double mHSt = 75.0;
    public String mOriginString = "";
    public int mBag = 0;
    public long mHarvestDate = 0;
}
