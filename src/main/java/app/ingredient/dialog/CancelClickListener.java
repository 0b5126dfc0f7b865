/*
 * Closes the ItemDialog's AlertDialog through cancel() and reports nothing to the
 * RecipeActionListener.
 */
package app.ingredient.dialog;

import android.view.View;

public class CancelClickListener implements View.OnClickListener {
    public final ItemDialog dialog;

    public CancelClickListener(ItemDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View view) {
        this.dialog.dialog.cancel();
    }
}
