package app.ingredient.dialog;

import android.view.View;

import app.brewing.RecipeActionListener;

public class AddInventoryClickListener implements View.OnClickListener {
    public final ItemDialog dialog;

    public AddInventoryClickListener(ItemDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Reports through onEdit and keeps the dialog open, then refreshes the inventory icon from
     * inInventory.
     */
    public void onClick(View view) {
        RecipeActionListener recipeActionListener = this.dialog.listener;
        if (recipeActionListener != null) {
            recipeActionListener.onEdit(this.dialog.position, this.dialog.itemRecord);
        }
        this.dialog.updateStockIcon();
    }
}
