/*
 * Five ingredient kinds; the comments give each constant's ordinal, and toString returns its name.
 */
package app.ingredient.dialog;

public enum IngredientType {
    // 0
    GRAIN,
    // 1
    HOP,
    // 2
    OTHER,
    // 3
    YEAST,
    // 4
    WATER;

    private IngredientType() {
    }

    public String toString() {
        return super.toString();
    }
}
