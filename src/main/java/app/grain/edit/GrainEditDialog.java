/*
 * Edits a single grain entry in a dialog. loadItems looks up the views and fills the type,
 * category and usage spinners, then copies an existing entry into the fields when pos is zero or
 * more. At the end it attaches FieldBindingWatchers that tie each numeric field to a named field
 * of values. Edits arrive in onTextEdited, which keeps the three color units in step with each
 * other and does the same for extract and PPG. bindViews depends on the inventoryUuid that
 * loadItems sets, so loadItems must run first.
 */
package app.grain.edit;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.brewing.EditTextListener;
import app.brewing.FieldBindingWatcher;
import app.ingredient.dialog.ItemDialog;
import app.model.Malt;
import app.options.UnitSystem;
import app.grain.GrainCategory;
import app.grain.GrainType;
import app.grain.GrainUsage;
import app.util.DateTimeUtils;

import common.base.util.math.NumberUtils;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;
import dev.bradavio.brewersbook.recipe.Recipe;

/**
 * Grain entry dialog
 */

public class GrainEditDialog extends ItemDialog implements EditTextListener {
    /**
     * Holds the numbers in use while the dialog is open. onTextEdited reads the edited field from
     * here and writes the converted values back before it updates the other EditTexts.
     */
    public GrainValues values;

    public Spinner typeSpinner, categorySpinner, usageSpinner;
    public LinearLayout categoryGroup;
    public EditText supplierEdit, moistureEdit, extractEdit, ppgEdit, colorLEdit, colorSrmEdit, colorEbcEdit;
    public CheckBox notFermentCheck;
    public TextView unitText;

    @Override
    public void loadItems(int pos) {
        // Starts false on every load; only bindViews can set it to true.
        inInventory = false;
        // A new instance per load means no numbers carry over from a previously shown item.
        values = new GrainValues();
        categoryGroup = dialog.findViewById(R.id.groupCategory);
        unitText = dialog.findViewById(R.id.textUnit);
        supplierEdit = dialog.findViewById(R.id.editSupplier);
        moistureEdit = dialog.findViewById(R.id.editMoisture);
        extractEdit = dialog.findViewById(R.id.editTextExtract);
        ppgEdit = dialog.findViewById(R.id.editDialogPPG);
        colorLEdit = dialog.findViewById(R.id.editColorL);
        amountEdit = dialog.findViewById(R.id.editAmount);
        typeSpinner = dialog.findViewById(R.id.spinnerType);
        categorySpinner = dialog.findViewById(R.id.spinnerCategory);
        usageSpinner = dialog.findViewById(R.id.spinnerUsage);
        notFermentCheck = dialog.findViewById(R.id.checkBoxNotFerment);

        colorLEdit = dialog.findViewById(R.id.editColorL);
        colorSrmEdit = dialog.findViewById(R.id.editColorSRM);
        colorEbcEdit = dialog.findViewById(R.id.editColorEBC);

        // With no unit system set, the unit label keeps its layout default.
        if (unitSystem != null)
            unitText.setText(UnitSystem.weightLabel(unitSystem));

        // -- SPINNERS!

        ArrayAdapter<String> valTypeArr = new ArrayAdapter<>(MyApp.appContext, R.layout.spinner, GrainType.getSpinItems());
        valTypeArr.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(valTypeArr);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int pos, long id) {
                // Default values are filled in only while the extract field reads as zero, so a
                // value the user typed or loaded is never overwritten. For example, choosing DE on
                // a blank entry sets 98 and 43.28, and choosing LE sets 80 and 35.33.
                if (NumberUtils.readDouble(extractEdit) == 0) {
                    GrainType added = GrainType.fromPos(pos);
                    if (added == GrainType.DE) {
                        extractEdit.setText("98");
                        ppgEdit.setText("43.28");
                    } else if (added == GrainType.LE) {
                        extractEdit.setText("80");
                        ppgEdit.setText("35.33");
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        ArrayAdapter<String> valCatArr = new ArrayAdapter<>(MyApp.appContext, R.layout.spinner, GrainCategory.getSpinItems());
        valCatArr.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(valCatArr);

        ArrayAdapter<String> valUseArr = new ArrayAdapter<>(MyApp.appContext, R.layout.spinner, GrainUsage.getSpinItems());
        valUseArr.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        usageSpinner.setAdapter(valUseArr);

        // -- BUTTONS

        ImageButton supplierPick = dialog.findViewById(R.id.buttonPickSupplier);
        // Shows the GRAIN_SUPPLIERS string array as a list; SupplierPickListener writes the chosen
        // name into supplierEdit.
        supplierPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(MyApp.bounceAnimation);
                final String[] suplArr = context.getResources().getStringArray(R.array.GRAIN_SUPPLIERS);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getString(R.string.Supplier));
                builder.setItems(suplArr, new SupplierPickListener(GrainEditDialog.this, suplArr));
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        // -- EDITTEXTS

        if (pos >= 0) { // Edit mode, load existing values
            Malt item = (Malt) ItemDialog.entries.get(pos);
            // inventoryUuid holds the item's UUID, or "" when it has none; bindViews later clears it unless
            // a matching entry exists.
            inventoryUuid = item.mUUID != null ? item.mUUID : "";

            nameEdit.setText(item.mName);
            supplierEdit.setText(item.mSupplier);
            // The spinners are selected by getPos, the same positions that GrainType.fromPos turns
            // back into types in the listeners.
            typeSpinner.setSelection(item.mType.getPos());
            categorySpinner.setSelection(item.mCat.getPos());
            usageSpinner.setSelection(item.mUsage.getPos());

            colorLEdit.setText(UnitSystem.toOneDecimalString(item.mColorL));
            colorEbcEdit.setText(UnitSystem.toOneDecimalString(item.mColorEBC));
            colorSrmEdit.setText(UnitSystem.toOneDecimalString(item.mColorSRM));

            amountEdit.setText(UnitSystem.toTwoDecimalString(item.mAmount));
            extractEdit.setText(UnitSystem.toTwoDecimalString(item.mExtract));
            moistureEdit.setText(UnitSystem.toTwoDecimalString(item.mMoisture));
            ppgEdit.setText(UnitSystem.toTwoDecimalString(item.mPPG));
            restEdit.setValue(item.mRest);
            prodDateEdit.setText(DateTimeUtils.getLocalizedDate(item.mPantryDate));

            // Pantry date, date type and storage flag are kept in ItemDialog's fields rather than
            // in views.
            expiryType = item.mPantryDateType;
            prodDate = item.mPantryDate;
            pantryChecked = item.mStorage;
            // Only moisture and extract are copied into values here, so the color and PPG fields
            // of values start at 0.0 even when an item is loaded.
            values.Moisture = item.mMoisture;
            values.Extract = item.mExtract;

            notFermentCheck.setChecked(item.mNonFerment);

        } else {
            inventoryUuid = "";
        }

        // Setup binding watchers
        new FieldBindingWatcher(colorLEdit, FieldBindingWatcher.BindingType.DOUBLE, values, "ColorL", this);
        new FieldBindingWatcher(colorSrmEdit, FieldBindingWatcher.BindingType.DOUBLE, values, "ColorSRM", this);
        new FieldBindingWatcher(colorEbcEdit, FieldBindingWatcher.BindingType.DOUBLE, values, "ColorEBC", this);
        new FieldBindingWatcher(moistureEdit, FieldBindingWatcher.BindingType.DOUBLE, values, "Moisture", this, 100.0);
        new FieldBindingWatcher(extractEdit, FieldBindingWatcher.BindingType.DOUBLE, values, "Extract", this, 100.0);
        new FieldBindingWatcher(ppgEdit, FieldBindingWatcher.BindingType.DOUBLE, values, "PPG", this);

        // The category group is visible only for GRAIN and UNMALTEDGRAIN. It is checked once at
        // load, and the type spinner's listener does not update it.
        categoryGroup.setVisibility(GrainType.fromPos(typeSpinner.getSelectedItemPosition()) == GrainType.GRAIN || GrainType.fromPos(typeSpinner.getSelectedItemPosition()) == GrainType.UNMALTEDGRAIN ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onTextEdited(EditText source) {
        if (source == colorLEdit) {
            double val = values.ColorL;
            // Lovibond to SRM, never below zero
            double srm = val * 1.3546 - 0.76;
            // For example, 10 °L gives 10 × 1.3546 − 0.76 = 12.786 SRM and 1.97 × 12.786 ≈ 25.19
            // EBC, shown as 12.8 and 25.2. A value of 0.3 °L would give a negative number and is
            // clamped to 0, so EBC is 0 too.
            values.ColorSRM = srm < 0.0 ? 0.0 : srm;
            values.ColorEBC = 1.97 * values.ColorSRM;
            colorSrmEdit.setText(Double.toString(NumberUtils.round(values.ColorSRM, 1)));
            colorEbcEdit.setText(Double.toString(NumberUtils.round(values.ColorEBC, 1)));
        } else if (source == colorSrmEdit) {
            double val = values.ColorSRM;
            values.ColorL = Recipe.srmToLovibond(val);
            // For example, 10 SRM gives 19.7 EBC; Lovibond comes from Recipe.srmToLovibond.
            values.ColorEBC = val * 1.97;
            colorLEdit.setText(Double.toString(NumberUtils.round(values.ColorL, 1)));
            colorEbcEdit.setText(Double.toString(NumberUtils.round(values.ColorEBC, 1)));
        } else if (source == colorEbcEdit) {
            double val = values.ColorEBC;
            // The inverse of the SRM branch: 19.7 EBC gives 10 SRM, and Lovibond is then derived
            // from that SRM value.
            values.ColorSRM = val / 1.97;
            values.ColorL = Recipe.srmToLovibond(values.ColorSRM);
            colorLEdit.setText(Double.toString(NumberUtils.round(values.ColorL, 1)));
            colorSrmEdit.setText(Double.toString(NumberUtils.round(values.ColorSRM, 1)));
        } else if (source == extractEdit || source == moistureEdit) {
            // Only Extract enters the formula, so a moisture edit recomputes PPG from the current
            // extract: 80 gives 80 × 46 / 100 = 36.8, and negative results are clamped to 0.
            values.PPG = Math.max((values.Extract * 46.0) / 100.0, 0.0);
            ppgEdit.setText(UnitSystem.toTwoDecimalString(values.PPG));
        } else if (source.getId() == R.id.editDialogPPG) {
            // Inverse of the extract branch: a PPG of 36.8 gives 36.8 / 46 × 100 = 80, clamped at
            // 0.
            values.Extract = Math.max((values.PPG / 46.0) * 100.0, 0.0);
            extractEdit.setText(UnitSystem.toTwoDecimalString(values.Extract));
        }
    }

    @Override
    public void onFocusLost(EditText source) {
    }

    @Override
    public void bindViews() {
        // A null or empty UUID leaves inInventory false, as set in loadItems. Otherwise the UUID is
        // kept only when MyApp.purchaseHelper has a "grain" entry for it.
        if (inventoryUuid != null && !inventoryUuid.isEmpty()) {
            inInventory = MyApp.purchaseHelper.existsUuid("grain", inventoryUuid);
            inventoryUuid = inInventory ? inventoryUuid : "";
        }
    }

    /**
     * The field names match the strings passed to the FieldBindingWatchers in loadItems, so rename
     * both together.
     */
    public class GrainValues {
        public double ColorL = 0.0;
        public double ColorSRM = 0.0;
        public double ColorEBC = 0.0;
        public double PPG = 0.0;
        public double Extract = 0.0;
        public double Moisture = 0.0;
    }
}
