package app.ingredient.dialog;

/**
 * Where an item dialog was opened: from the inventory (REF) or from a recipe (RECIPE).
 */
public enum ItemType {
    REF,
    RECIPE;

    private ItemType() {
    }
}
