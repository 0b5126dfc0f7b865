/*
 * Clicking the pantry date label swaps the dialog's expiryType between MNF and EXP, then
 * updateTitle redraws the label with the new value.
 */
package app.ingredient.dialog;

import android.view.View;

import app.options.PantryDate;

public class ExpiryToggleListener implements View.OnClickListener {
    public final ItemDialog dialog;

    public ExpiryToggleListener(ItemDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View view) {
        this.dialog.expiryType = this.dialog.expiryType == PantryDate.MNF ? PantryDate.EXP : PantryDate.MNF;
        this.dialog.updateTitle();
    }
}
