/*
 * Pantry check box handler: stores the state in the dialog's pantryChecked as 1 or 0, then reruns
 * updateTypeLayout, which shows pantry data only for REF dialogs.
 */
package app.ingredient.dialog;

import android.widget.CompoundButton;

public final class PantryCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final ItemDialog dialog;

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        this.dialog.pantryChecked = isChecked ? 1 : 0;
        this.dialog.updateTypeLayout();
    }

    public PantryCheckListener(ItemDialog dialog) {
        this.dialog = dialog;
    }
}
