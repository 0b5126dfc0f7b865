/*
 * Plays the shared bounce animation on the clicked view, then passes the dialog's itemRecord to
 * the listener's onSelect when a listener is set; the dialog stays open.
 */
package app.ingredient.dialog;

import android.view.View;

import app.brewing.RecipeActionListener;

import dev.bradavio.brewersbook.MyApp;

public class AddFromRefListener implements View.OnClickListener {
    public final ItemDialog dialog;

    public AddFromRefListener(ItemDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View view) {
        view.startAnimation(MyApp.bounceAnimation);
        RecipeActionListener recipeActionListener = this.dialog.listener;
        if (recipeActionListener != null) {
            recipeActionListener.onSelect(this.dialog.itemRecord);
        }
    }
}
