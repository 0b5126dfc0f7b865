package app.pantry;

import app.model.Ingredient;
import app.options.ItemType;

/*
 * A pantry row: an ingredient together with its amount, item type and subtype.
 */
public class PantryItem extends Ingredient
{
	/**
	 * Fields start at Java defaults: amount 0.0, type null, subtype 0.
	 */
	public double amount;
	public ItemType type;
	public int subtype;		// int id of the subtype: GrainType, AdjunctType or YeastForm, depending on type

    public PantryItem()
    {

    }
}
