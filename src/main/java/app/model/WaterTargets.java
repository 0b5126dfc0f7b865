/*
 * Target range for the same six ions as a water profile, with a Min and a Max field per ion; all
 * start at zero.
 */
package app.model;

public class WaterTargets extends Ingredient {
    public double CaMin = 0.0;
    public double MgMin = 0.0;
    public double NaMin = 0.0;
    public double ClMin = 0.0;
    public double SO4Min = 0.0;
    public double HCO3Min = 0.0;

    public double CaMax = 0.0;
    public double MgMax = 0.0;
    public double NaMax = 0.0;
    public double ClMax = 0.0;
    public double SO4Max = 0.0;
    public double HCO3Max = 0.0;
}
