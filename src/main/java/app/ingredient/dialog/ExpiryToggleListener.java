package app.ingredient.dialog;

import android.view.View;

import app.options.PantryDate;

public class ExpiryToggleListener implements View.OnClickListener {
    public final ItemDialog dialog;

    public ExpiryToggleListener(ItemDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * MNF becomes EXP, and any other value, EXP included, becomes MNF; the label is then
     * refreshed.
     */
    public void onClick(View view) {
        PantryDate pantryDate = this.dialog.expiryType;
        PantryDate pantryDate2 = PantryDate.MNF;
        this.dialog.expiryType = pantryDate == pantryDate2 ? PantryDate.EXP : pantryDate2;
        this.dialog.updateTitle();
    }
}
