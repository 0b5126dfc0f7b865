package app.ingredient.dialog;

/**
 * updateTypeLayout switches on the ordinal, so REF must stay 0 and RECIPE 1.
 */
public enum ItemType {
    REF,
    RECIPE;

    private ItemType() {
    }
}
