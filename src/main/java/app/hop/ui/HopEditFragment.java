/*
 * Runs the hop edit dialog. loadItems finds every view, fills the spinners, wires the buttons,
 * then either keeps defaults or copies in the fields of the Hop at the given position; bindViews
 * checks the UUID that loadItems stored against the purchase helper. Usage changes go through
 * updateUsage, which switches the time unit and shows the hopstand group. Two calculators share
 * CalcState: editing the HSI field estimates the percent of alpha acid lost, and the storage
 * button ages the alpha value from loss, age, temperature and storage condition, which the set
 * button copies back into the alpha field. The harvest date is held in Unix seconds and replaced
 * through the date picker callback.
 */
package app.hop.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import common.base.util.math.NumberUtils;

import app.brewing.EditTextListener;
import app.brewing.FieldBindingWatcher;
import app.ingredient.dialog.ItemType;
import app.ingredient.dialog.ItemDialog;
import app.model.Hop;
import app.options.Origin;
import app.options.UnitSystem;
import app.hop.HopForm;
import app.hop.HopStorage;
import app.hop.HopType;
import app.hop.HopUsage;
import app.util.DateTimeUtils;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;
import dev.bradavio.brewersbook.recipe.Recipe;

/**
 * Also receives edits of bound text fields through EditTextListener; only the HSI field is bound
 * here.
 */
public class HopEditFragment extends ItemDialog implements EditTextListener {
    public EditText alphaInput, timeInput, originTextInput, hopstandTempInput, hsiInput, lostInput, storageTempInput, ageInput, agedAlphaInput, harvestDateInput;
    public Spinner usageSpinner, formSpinner, originSpinner, typeSpinner, storageSpinner;
    public CheckBox bagCheckBox;
    public TextView timeLabel, tempLabel, tempLabel2, unitLabel;
    public LinearLayout originStringGroup, typeGroup, hopstandGroup, agedGroup, agedCalcGroup;


    /**
     * Index of the country last tapped in the pick dialog, set by OriginPickListener; -1 means
     * none. loadItems clears the hop's own mOriginPos, not this field.
     */
    public int originPos = -1;

    /**
     * Harvest date in Unix seconds: now for a new hop, the hop's value when editing, or whatever
     * the date picker returns.
     */
    public long harvestDate = 0;

    public CalcState calcState;

    /**
     * Inputs and results of the aging calculators, recreated on each loadItems; the defaults are
     * written into the matching inputs there. HSI is bound by the string "HSI", so renaming the
     * field means changing that string too.
     */
    public class CalcState {
        public double HSI = 0.4;
        public double lost = 22;
        public double month = 12;
        public double temp = 5;

        /**
         * Private, so only code in the enclosing fragment creates instances.
         */
        private CalcState() {
        }
    }

    public HopEditFragment() {
    }

    @Override
    public void bindViews() {
        // The UUID is kept only if the purchase helper still has a "hop" entry for it; otherwise
        // it is cleared.
        if (inventoryUuid != null && !inventoryUuid.isEmpty()) {
            inInventory = MyApp.purchaseHelper.existsUuid("hop", inventoryUuid);
            inventoryUuid = inInventory ? inventoryUuid: "";

        }
    }

    @Override
    public void loadItems(int pos) {
        // Reset on every load so nothing carries over from a previous item; the UUID is set again
        // below only when an existing hop is edited.
        inventoryUuid = "";
        inInventory = false;
        calcState = new CalcState();

        alphaInput = dialog.findViewById(R.id.editDialogAlfa);
        usageSpinner = dialog.findViewById(R.id.spinnerUsage);
        typeSpinner = dialog.findViewById(R.id.spinnerType);
        formSpinner = dialog.findViewById(R.id.spinnerForm);
        originSpinner = dialog.findViewById(R.id.spinnerOrigin);
        storageSpinner = dialog.findViewById(R.id.spinnerStorageCondition);
        timeInput = dialog.findViewById(R.id.editTime);
        hopstandTempInput = dialog.findViewById(R.id.editHopstandTemp);
        harvestDateInput = dialog.findViewById(R.id.editHarvestDate);
        timeLabel = dialog.findViewById(R.id.textTime);
        tempLabel = dialog.findViewById(R.id.textTemp);
        tempLabel2 = dialog.findViewById(R.id.textTemp2);
        unitLabel = dialog.findViewById(R.id.textUnit);
        originTextInput = dialog.findViewById(R.id.editOriginText);
        hsiInput = dialog.findViewById(R.id.editHSI);
        lostInput = dialog.findViewById(R.id.editPercentLost);
        storageTempInput = dialog.findViewById(R.id.editStorageTemp);
        ageInput = dialog.findViewById(R.id.editAge);
        agedAlphaInput = dialog.findViewById(R.id.editAlfaAged);

        // Links the HSI text to calcState.HSI and reports edits to onTextEdited, so calcState must
        // already exist at this point.
        new FieldBindingWatcher(hsiInput, FieldBindingWatcher.BindingType.DOUBLE, calcState, "HSI", this);

        // With no unit system, the unit labels keep the text from the layout.
        if (unitSystem != null) {
            tempLabel.setText(UnitSystem.temperatureLabel(unitSystem));
            tempLabel2.setText(UnitSystem.temperatureLabel(unitSystem));
            unitLabel.setText(UnitSystem.smallWeightLabel(unitSystem));
        }

        final LinearLayout originGroup = dialog.findViewById(R.id.groupOrigin);
        originStringGroup = dialog.findViewById(R.id.groupOriginString);
        typeGroup = dialog.findViewById(R.id.groupType);
        agedGroup = dialog.findViewById(R.id.groupAged);
        agedCalcGroup = dialog.findViewById(R.id.groupAgedCalc);
        hopstandGroup = dialog.findViewById(R.id.groupHopstand);

        harvestDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked date comes back through onDateTimeSet with this view id.
                itemHelper.showDatePicker(HopEditFragment.this.harvestDate, R.id.editHarvestDate);
            }
        });

        //Usage
        final ArrayAdapter<String> usageAdapter = new ArrayAdapter<>(MyApp.appContext,
                R.layout.spinner, HopUsage.getSpinItems());
        usageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        usageSpinner.setAdapter(usageAdapter);
        usageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateUsage(HopUsage.fromPos(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Boil is the default usage; an edited hop's usage replaces it below.
        usageSpinner.setSelection(HopUsage.BOIL.getPos());

        //Form
        final ArrayAdapter<String> formAdapter = new ArrayAdapter<>(MyApp.appContext,
                R.layout.spinner, HopForm.getSpinItems());
        formAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        formSpinner.setAdapter(formAdapter);

        //Type
        final ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(MyApp.appContext,
                R.layout.spinner, HopType.getSpinItems());
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(typeAdapter);

        //Origin
        final ArrayAdapter<String> originAdapter = new ArrayAdapter<>(MyApp.appContext,
                R.layout.spinner, Origin.getNames());
        originAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        originSpinner.setAdapter(originAdapter);

        //Storage condition
        final ArrayAdapter<String> storageAdapter = new ArrayAdapter<>(MyApp.appContext,
                R.layout.spinner, HopStorage.getSpinItems());
        storageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        storageSpinner.setAdapter(storageAdapter);

        bagCheckBox = dialog.findViewById(R.id.checkBoxBag);

        final ImageButton agedButton = dialog.findViewById(R.id.button_Aged);
        agedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agedCalcGroup.setVisibility(agedCalcGroup.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                // The icon is chosen after the toggle, so it reflects the new visibility.
                agedButton.setImageDrawable(agedCalcGroup.getVisibility() == View.VISIBLE ? MyApp.minusIcon : MyApp.crossIcon);
                long now = System.currentTimeMillis() / 1000;
                // Months stay 12 when the harvest date is not in the past; otherwise the long
                // division truncates before rounding, so 90 days (7776000 s) gives 2, not 3.
                double months = 12;
                // 2629743 seconds make an average month
                if (harvestDate < now)
                    months = NumberUtils.round((now - harvestDate) / 2629743L, 0);
                ageInput.setText(UnitSystem.toWholeString(months));
            }
        });

        final Button calcStorageButton = dialog.findViewById(R.id.button_calcStorage);
        calcStorageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double alpha = NumberUtils.readDouble(alphaInput);
                final double lost = NumberUtils.readDouble(lostInput);
                final double age = NumberUtils.readDouble(ageInput);
                final double temp = NumberUtils.readDouble(storageTempInput);
                final HopStorage pantry = HopStorage.fromPos(storageSpinner.getSelectedItemPosition());
                // With alpha 0 the logarithms are skipped and 0 is shown as the aged value.
                if (alpha != 0) {
                    // Storage condition slows the alpha acid loss
                    int ordinal = pantry.ordinal();
                    double storageFactor = ordinal == 1 ? 0.75 : ordinal == 2 ? 0.5 : 1.0;
                    // Loss rate is looked up by the storage temperature, clamped to -30..20
                    double celsius = UnitSystem.toMetricTemperature((int) NumberUtils.round(temp, 0), unitSystem);
                    if (celsius > 20) {
                        celsius = 20;
                    }
                    if (celsius < -30) {
                        celsius = -30;
                    }
                    // The clamped Celsius value is truncated to an int key, so -2.6 reads the
                    // entry for -2.
                    double rate = Recipe.densityFactors.get((int) celsius).doubleValue();
                    // The log difference equals ln(100 / (100 - lost)), so alpha cancels and the
                    // result is alpha × ((100 - lost) / 100)^(rate × storageFactor × age × 30 /
                    // 180); when rate × storageFactor × age × 30 equals 180, alpha 10 with lost 22
                    // gives 7.8.
                    alpha = alpha / Math.exp((Math.log(alpha) - Math.log((100 - lost) * alpha / 100)) / 180 * rate * storageFactor
                            * age * 30);
                }
                agedAlphaInput.setText(UnitSystem.toOneDecimalString(alpha));
            }
        });

        final ImageButton setButton = dialog.findViewById(R.id.button_setAlfa);
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the displayed text rather than a recomputed number, so the alpha field
                // gets the one-decimal value.
                alphaInput.setText(agedAlphaInput.getText());
            }
        });

        final ImageButton pickCountryButton = dialog.findViewById(R.id.buttonPickCountry);
        pickCountryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(MyApp.bounceAnimation);

                // The same array feeds the dialog and OriginPickListener, so the tapped index maps
                // back to its name.
                final String[] countries = context.getResources().getStringArray(R.array.ORIGIN);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getString(R.string.Origin));
                builder.setItems(countries, new OriginPickListener(HopEditFragment.this, countries));
                AlertDialog dialog = builder.create();
                dialog.show();

            }
        });

        // The calculator inputs get the fresh CalcState defaults; editing an existing hop does not
        // change them.
        lostInput.setText(UnitSystem.toOneDecimalString(calcState.lost));
        hsiInput.setText(UnitSystem.toOneDecimalString(calcState.HSI));
        storageTempInput.setText(UnitSystem.toOneDecimalString(calcState.temp));
        ageInput.setText(UnitSystem.toOneDecimalString(calcState.month));

        // Now in Unix seconds; replaced below when an existing hop is edited.
        harvestDate = System.currentTimeMillis() / 1000;

        if (pos >= 0) {
            final Hop hop = (Hop) entries.get(pos);
            // Clears the origin index on the entry object held in the list.
            hop.mOriginPos = -1;

            // The UUID becomes inventoryUuid, so bindViews can check it against the purchase helper.
            inventoryUuid = hop.mUUID != null ? hop.mUUID : "";

            nameEdit.setText(entries.get(pos).mName);
            alphaInput.setText(UnitSystem.toOneDecimalString(hop.mAlfa));
            amountEdit.setText(UnitSystem.toTwoDecimalString(hop.mAmount));
            usageSpinner.setSelection(hop.mUsage.getPos());
            formSpinner.setSelection(hop.mForm.getPos());
            typeSpinner.setSelection(hop.mType.getPos());
            originSpinner.setSelection(hop.mOrigin.getPos());
            originTextInput.setText(hop.mOriginString);
            timeInput.setText(UnitSystem.toWholeString(hop.mTime));
            hopstandTempInput.setText(UnitSystem.toWholeString(hop.mHSt));
            restEdit.setValue(hop.mRest);
            prodDateEdit.setText(DateTimeUtils.getLocalizedDate(hop.mPantryDate));
            expiryType = hop.mPantryDateType;
            prodDate = hop.mPantryDate;
            pantryChecked = hop.mStorage;
            harvestDate = hop.mHarvestDate;
            // mBag is an int; only the value 1 checks the box.
            bagCheckBox.setChecked(hop.mBag == 1);
            // Called directly so the time label and hopstand group match the hop's usage without
            // relying on the spinner's selection callback.
            updateUsage(hop.mUsage);
        }
        // Runs for new and edited hops alike, showing now or the stored harvest date.
        harvestDateInput.setText(DateTimeUtils.getLocalizedDate(harvestDate));
    }

    @Override
    public void updateTypeLayout() {
        super.updateTypeLayout();
        // After the base layout: recipe items swap the origin spinner for free-text origin and
        // show the aging group, reference items show the type group, and other types keep the base
        // layout.
        if (this.itemType == ItemType.RECIPE) {
            originSpinner.setVisibility(View.GONE);
            agedGroup.setVisibility(View.VISIBLE);
            originStringGroup.setVisibility(View.VISIBLE);
        } else if (this.itemType == ItemType.REF) {
            typeGroup.setVisibility(View.VISIBLE);
        }
    }

    public final void updateUsage(HopUsage usage) {
        // Dry hop, kegging and bottling times are in days; every other usage is in minutes.
        timeLabel.setText((usage == HopUsage.DRY_HOP || usage == HopUsage.KEGGING || usage == HopUsage.BOTTLING) ? R.string.Day : R.string.min);
        hopstandGroup.setVisibility(usage == HopUsage.HOPSTAND ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onTextEdited(EditText editText) {
        // Only the HSI field is handled; lost is recomputed from calcState.HSI.
        if (editText == hsiInput) {
            // Percent lost estimated from the hop storage index, clamped to 0.3..1.0
            double hsi = calcState.HSI;
            // Worked values: the default 0.4 gives log10(1.6) × 110 ≈ 22.45, 0.2 is raised to 0.3
            // giving about 8.7, and 1.5 is capped at 1.0 giving about 66.2.
            if (hsi < 0.3) {
                hsi = 0.3;
            }
            calcState.lost = Math.log10((hsi > 1.0 ? 1.0 : hsi) / 0.25) * 110.0;
            lostInput.setText(UnitSystem.toOneDecimalString(calcState.lost));
        }
    }

    @Override
    public void onDateTimeSet(long unixSeconds, String formattedDate, int viewId) {
        super.onDateTimeSet(unixSeconds, formattedDate, viewId);
        // Other view ids are left to the base class call above.
        if (viewId == R.id.editHarvestDate) {
            harvestDateInput.setText(formattedDate);
            // Stored so the aging button measures from the picked date.
            harvestDate = unixSeconds;
        }
    }

    @Override
    public void onFocusLost(EditText editText) {

    }
}
