/*
 * Passes the dialog's position and itemRecord to the listener's onDelete when a listener is set,
 * then cancels the dialog whether or not one was set.
 */
package app.ingredient.dialog;

import android.view.View;

import app.brewing.RecipeActionListener;

public class DeleteClickListener implements View.OnClickListener {

    public final ItemDialog dialog;

    public DeleteClickListener(ItemDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View view) {
        RecipeActionListener recipeActionListener = this.dialog.listener;
        if (recipeActionListener != null) {
            recipeActionListener.onDelete(this.dialog.position, this.dialog.itemRecord);
        }
        this.dialog.dialog.cancel();
    }
}
