/*
 * Mash step with rest kind, method, ramp time, temperature and time.
 */
package app.model;

import app.options.mash.MashRest;
import app.options.mash.MashStepMethod;

public class MashStep extends Ingredient {
    public MashRest mStep = MashRest.ACID;
    public MashStepMethod mType = MashStepMethod.HEATING;
    public int mRampTime;
    public double mTemp;
    public int mTime;

    /**
     * Names the step after the default rest; later changes to mStep do not update mName.
     */
    public MashStep() {
        mName = mStep.toString();
    }
}
