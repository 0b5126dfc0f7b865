/*
 * Ingredient with an extra integer mDone, zero by default.
 */
package app.model;

public class CompletedTask extends Ingredient {
    public int mDone = 0;
}
