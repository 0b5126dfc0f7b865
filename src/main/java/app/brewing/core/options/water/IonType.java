/*
 * An enum of six water ions that carries no IDs or labels.
 */
package app.brewing.core.options.water;

/**
 * Loads no resources. Callers switch on the ordinal, so the order is CA, MG, NA, CL, SO4, HCO3.
 */
public enum IonType {
    CA,
    MG,
    NA,
    CL,
    SO4,
    HCO3
}
