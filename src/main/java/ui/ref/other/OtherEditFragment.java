/*
 * Fills the adjunct edit dialog. loadItems finds the four spinners and the time field, gives each
 * spinner an adapter of names from its option enum, and for an existing entry copies that entry's
 * values into the widgets and the dialog's pantry fields. bindViews then reads the inventoryUuid
 * that loadItems left and keeps it only if it still matches a stored row. The selections rely on
 * each enum's getPos matching the order of the list that fills its spinner.
 */
package ui.ref.other;

import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import app.model.Adjunct;
import app.options.MeasureUnit;
import app.options.TimeUnit2;
import app.options.UnitSystem;
import app.options.adjunct.AdjunctType;
import app.options.adjunct.AdjunctUsage;
import app.ingredient.dialog.ItemDialog;
import app.util.DateTimeUtils;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;

/**
 * Edit dialog for "other" (adjunct) ingredients.
 */
public class OtherEditFragment extends ItemDialog {
    /**
     * These widgets are looked up again on every loadItems call, so they point at the current
     * dialog's views only after that call.
     */
    public Spinner spinnerType;
    public Spinner spinnerUsage;
    public Spinner spinnerUnit;
    public Spinner spinnerTimeUnit;
    public EditText editTime;

    @Override
    public void loadItems(int pos) {
        // Reset first so a new entry never keeps the inventory link of the entry edited before it.
        inventoryUuid = "";
        inInventory = false;
        spinnerType = dialog.findViewById(R.id.spinnerType);
        spinnerUsage = dialog.findViewById(R.id.spinnerUsage);
        spinnerUnit = dialog.findViewById(R.id.spinnerUnit);
        spinnerTimeUnit = dialog.findViewById(R.id.spinnerTimeUnit);
        editTime = dialog.findViewById(R.id.editTime);
        // Every spinner uses the same pair of layouts: a custom layout for the closed view and the
        // platform's simple dropdown item for the open list.
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(MyApp.appContext, R.layout.spinner, AdjunctType.getNames());
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerType.setAdapter(typeAdapter);
        ArrayAdapter<String> usageAdapter = new ArrayAdapter<>(MyApp.appContext, R.layout.spinner, AdjunctUsage.getNames());
        usageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerUsage.setAdapter(usageAdapter);
        ArrayAdapter<String> unitAdapter = new ArrayAdapter<>(MyApp.appContext, R.layout.spinner, MeasureUnit.getSpinItems());
        unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerUnit.setAdapter(unitAdapter);
        ArrayAdapter<String> timeUnitAdapter = new ArrayAdapter<>(MyApp.appContext, R.layout.spinner, TimeUnit2.getNames());
        timeUnitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTimeUnit.setAdapter(timeUnitAdapter);

        // A negative pos means a new entry: the text fields keep their layout values and each
        // spinner stays on its first item, the default once an adapter is set.
        if (pos >= 0) {
            Adjunct entry = (Adjunct) entries.get(pos);
            // A null UUID becomes the empty string, so the empty check in bindViews skips the
            // database lookup instead of querying with null.
            inventoryUuid = entry.mUUID!=null? entry.mUUID : "";
            // getPos is used as the spinner index, so it must equal the item's index in the list
            // returned by getNames or getSpinItems, otherwise a different item is shown selected.
            spinnerType.setSelection(entry.mType.getPos());
            spinnerUsage.setSelection(entry.mUsage.getPos());
            spinnerUnit.setSelection(entry.mUnit.getPos());
            spinnerTimeUnit.setSelection(entry.mTimeUnit.getPos());
            nameEdit.setText(entries.get(pos).mName);
            // The amount is shown with two decimals while the time is shown as a whole number,
            // matching how each is entered.
            amountEdit.setText(UnitSystem.toTwoDecimalString(entry.mAmount));
            editTime.setText(UnitSystem.toWholeString(entry.mTime));
            restEdit.setValue(entry.mRest);
            prodDateEdit.setText(DateTimeUtils.getLocalizedDate(entry.mPantryDate));
            // The date type, date and storage flag go into the dialog's own fields rather than
            // into widgets, so they carry the entry's pantry state for the rest of the dialog.
            expiryType = entry.mPantryDateType;
            prodDate = entry.mPantryDate;
            pantryChecked = entry.mStorage;
        }
    }

    /**
     * Keeps the UUID only if purchaseHelper finds it in the "other" table; otherwise inventoryUuid is
     * cleared.
     */
    @Override
    public void bindViews() {
        if ((inventoryUuid != null) && !inventoryUuid.isEmpty()) {
            inInventory = MyApp.purchaseHelper.existsUuid("other", inventoryUuid);
            inventoryUuid = inInventory? inventoryUuid: "";
        }
    }
}
