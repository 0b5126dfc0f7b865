/*
 * Passes position and itemRecord to the listener's onCopy when a listener is set, then cancels the
 * dialog whether or not one was set.
 */
package app.ingredient.dialog;

import android.view.View;

import app.brewing.RecipeActionListener;

public class SaveClickListener implements View.OnClickListener {

    public final ItemDialog dialog;

    public SaveClickListener(ItemDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View view) {
        RecipeActionListener recipeActionListener = this.dialog.listener;
        if (recipeActionListener != null) {
            recipeActionListener.onCopy(this.dialog.position, this.dialog.itemRecord);
        }
        this.dialog.dialog.cancel();
    }
}
