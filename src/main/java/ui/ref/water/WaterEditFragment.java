/*
 * Edits a water profile's six ion values and flags inputs that do not balance. loadItems binds the
 * fields, fills them and the pantry state from an existing entry, and then attaches a
 * FieldBindingWatcher to each field. Each watcher writes the parsed number into the matching field
 * of the working profile, with this dialog passed as its EditTextListener. onTextEdited recomputes
 * the balance from that working profile and shows or hides the warning, so profile has to be
 * created before any watcher can fire.
 */
package ui.ref.water;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.brewing.EditTextListener;
import app.brewing.FieldBindingWatcher;
import app.model.WaterProfile;
import app.options.UnitSystem;
import app.ingredient.dialog.ItemDialog;
import app.util.DateTimeUtils;

import dev.bradavio.brewersbook.R;
import dev.bradavio.brewersbook.recipe.Recipe;

public class WaterEditFragment extends ItemDialog implements EditTextListener {
    /**
     * This is loaded in loadItems before the watchers are attached, so it is set before any edit
     * callback uses it.
     */
    public String errorMessage;
    public TextView balanceText;
    public EditText caEdit;
    public EditText mgEdit;
    public EditText naEdit;
    public EditText clEdit;
    public EditText so4Edit;
    public EditText hco3Edit;
    /**
     * After loadItems this always holds a fresh WaterProfile that only the watchers and
     * onTextEdited touch, never the stored entry.
     */
    public WaterProfile profile;
    /**
     * This is not computed in loadItems, so the warning first updates on the first edit, not when
     * the dialog opens.
     */
    public double balance = 0;

    /**
     * Nothing runs on focus loss; the balance is recalculated on every text change instead.
     */
    @Override
    public void onFocusLost(EditText editText) {}

    /**
     * No inventory lookup is done for water, so inventoryUuid stays empty and inInventory stays
     * false, as loadItems set them.
     */
    @Override
    public void bindViews() {}

    @Override
    public void onTextEdited(EditText editText) {
        // This reads the working copy, so the warning reflects edits that have not been saved yet.
        balance = Recipe.residualAlkalinity(
                profile.Ca, profile.Mg, profile.Na, profile.Cl, profile.SO4, profile.HCO3);
        // Show a warning only when the ion values are off by more than 0.25
        if (Math.abs(balance) > 0.25) {
            // For example, 0.5 is shown as "+0.5" in red and -0.5 as "-0.5" in blue, with the
            // minus coming from the number itself. The value is printed unrounded, and exactly
            // 0.25 counts as balanced and hides the line.
            balanceText.setText(((balance > 0) ? "+" : "") + balance + " " + errorMessage);
            balanceText.setTextColor( Color.parseColor((balance > 0) ? "#FF0000" : "#0000FF"));
            balanceText.setVisibility(View.VISIBLE);
        } else {
            balanceText.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadItems(int pos) {
        inventoryUuid = "";
        inInventory = false;
        errorMessage = context.getString(R.string.WrongWaterInputs);
        balanceText = dialog.findViewById(R.id.textBalance);
        caEdit = dialog.findViewById(R.id.editCa);
        mgEdit = dialog.findViewById(R.id.editMg);
        naEdit = dialog.findViewById(R.id.editNa);
        clEdit = dialog.findViewById(R.id.editCl);
        so4Edit = dialog.findViewById(R.id.editSO4);
        hco3Edit = dialog.findViewById(R.id.editHCO3);

        if (pos >= 0) {
            profile = (WaterProfile) entries.get(pos);
            nameEdit.setText(profile.mName);
            caEdit.setText(UnitSystem.toWholeString(profile.Ca));
            mgEdit.setText(UnitSystem.toWholeString(profile.Mg));
            naEdit.setText(UnitSystem.toWholeString(profile.Na));
            clEdit.setText(UnitSystem.toWholeString(profile.Cl));
            so4Edit.setText(UnitSystem.toWholeString(profile.SO4));
            hco3Edit.setText(UnitSystem.toWholeString(profile.HCO3));
            restEdit.setValue(profile.mRest);
            prodDateEdit.setText(DateTimeUtils.getLocalizedDate(profile.mPantryDate));
            expiryType = profile.mPantryDateType;
            prodDate = profile.mPantryDate;
            pantryChecked = profile.mStorage;
            // The watchers write into a copy of the ions; only Save changes the entry.
            WaterProfile entry = profile;
            // Only the six ions are copied into the working profile, because onTextEdited reads
            // nothing else from it.
            profile = new WaterProfile();
            profile.Ca = entry.Ca;
            profile.Mg = entry.Mg;
            profile.Na = entry.Na;
            profile.Cl = entry.Cl;
            profile.SO4 = entry.SO4;
            profile.HCO3 = entry.HCO3;
        } else {
            // A new entry starts from the ion values a fresh WaterProfile has.
            profile = new WaterProfile();
        }
        // Keep these strings in step with the WaterProfile field names.
        new FieldBindingWatcher(caEdit, FieldBindingWatcher.BindingType.DOUBLE, profile, "Ca", this);
        new FieldBindingWatcher(mgEdit, FieldBindingWatcher.BindingType.DOUBLE, profile, "Mg", this);
        new FieldBindingWatcher(naEdit, FieldBindingWatcher.BindingType.DOUBLE, profile, "Na", this);
        new FieldBindingWatcher(clEdit, FieldBindingWatcher.BindingType.DOUBLE, profile, "Cl", this);
        new FieldBindingWatcher(so4Edit, FieldBindingWatcher.BindingType.DOUBLE, profile, "SO4", this);
        new FieldBindingWatcher(hco3Edit, FieldBindingWatcher.BindingType.DOUBLE, profile, "HCO3", this);
    }
}
