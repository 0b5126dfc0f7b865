/*
 * Water source as an Ingredient with six ion values, all zero by default.
 */
package app.model;

public class WaterProfile extends Ingredient {
    public double Ca = 0.0;
    public double Mg = 0.0;
    public double Na = 0.0;
    public double Cl = 0.0;
    public double SO4 = 0.0;
    public double HCO3 = 0.0;
}
