/*
 * Other ingredient with amount text, color, an int type and a data type.
 */
package app.model;

import app.options.ItemType;

public class MiscIngredient extends Ingredient {
    public String mAmountText = "";
    public double mColorSRM = 0.0;
    public int mType;
    public ItemType mDataType;
}
