package app.ingredient.dialog;

import android.widget.CompoundButton;

/**
 * Mirrors the pantry checkbox into the dialog as 1 or 0, then recomputes which groups are visible.
 */
public final class PantryCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final ItemDialog dialog2;

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        ItemDialog view = this.dialog2;
        view.pantryChecked = isChecked ? 1 : 0;
        view.updateTypeLayout();
    }

    public PantryCheckListener(ItemDialog dialog) {
        this.dialog2 = dialog;
    }
}
