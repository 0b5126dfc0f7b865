/*
 * Builds the yeast entry dialog on top of ItemDialog. loadItems looks up the widgets, fills the
 * spinners from the option enums and wires listeners; for a non-negative position it also copies
 * that stored entry into the fields. Visibility depends on itemType and on the selected step.
 * Reference entries hide the step group, recipe entries show the reuse count, and
 * updateStepVisibility swaps the yeast and amount groups against the pressure group. loadItems
 * clears inventoryUuid and inInventory, and bindViews checks the UUID against yeast stock. The log
 * date is kept in epoch seconds and changed through the DateDialogHelper callback onDateTimeSet.
 */
package app.ui.yeast;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.dialog.DateDialogHelper;
import app.ingredient.dialog.ItemType;
import app.ingredient.dialog.ItemDialog;
import app.model.Yeast;
import app.options.CatalogType;
import app.options.MeasureUnit;
import app.options.TimeUnit2;
import app.options.UnitSystem;
import app.options.yeast.Flocculation;
import app.options.yeast.YeastForm;
import app.options.yeast.YeastStep;
import app.options.yeast.YeastType;
import app.util.DateTimeUtils;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;
import dev.bradavio.brewersbook.recipe.RecipeActivity;

public class YeastFormPage extends ItemDialog {
	//form fields
	public Spinner spinnerStep, spinnerFloc, spinnerForm, spinnerType, spinnerUnit, spinnerTimeUnit;
	public EditText editLab, editStrain, editLogDate, editTime, editTemp, editPressure, editAttenu, editTempMin, editTempMax, editReusing;
	public TextView textTemp1, textTemp2, textTitle, textPressureUnit;
	public LinearLayout groupStep, groupYeast, groupAmount, groupDate, groupPress, groupPressure, groupReusing;
	public CheckBox checkPress;
	//data fields
	public long logDate;
	/**
	 * Only BATCHES makes the log date group visible. A null origin or any other value leaves that
	 * group as the layout defines it.
	 */
	public CatalogType origin;
	public DateDialogHelper datePicker;

	@Override
	public void loadItems(int pos) {
		// inventoryUuid holds the inventory UUID that links this entry to stock. It is cleared so a new
		// entry starts unlinked.
		inventoryUuid = "";
		// inInventory starts false here. Only bindViews can set it true, when the UUID is found in
		// yeast stock.
		inInventory = false;
		String title = context.getString(R.string.Temp);
		textTitle = dialog.findViewById(R.id.textTitle);
		textPressureUnit = dialog.findViewById(R.id.textRessureUnit);
		TextView refTemp = dialog.findViewById(R.id.textTemp);
		textTemp1 = dialog.findViewById(R.id.textTemp1);
		textTemp2 = dialog.findViewById(R.id.textTemp2);
		editAttenu = dialog.findViewById(R.id.editAttenu);
		editTemp = dialog.findViewById(R.id.editTemp);
		editPressure = dialog.findViewById(R.id.editPressure);
		spinnerFloc = dialog.findViewById(R.id.spinnerFloc);
		spinnerType = dialog.findViewById(R.id.spinnerType);
		spinnerForm = dialog.findViewById(R.id.spinnerForm);
		spinnerUnit = dialog.findViewById(R.id.spinnerUnit);
		spinnerStep = dialog.findViewById(R.id.spinnerStep);
		spinnerTimeUnit = dialog.findViewById(R.id.spinnerTimeUnit);
		editTime = dialog.findViewById(R.id.editTime);
		editLab = dialog.findViewById(R.id.editLAB);
		editStrain = dialog.findViewById(R.id.editStrain);
		editReusing = dialog.findViewById(R.id.editReusing);
		editTempMin = dialog.findViewById(R.id.editTempMIN);
		editTempMax = dialog.findViewById(R.id.editTempMAX);

		// With no unit system the pressure unit label keeps its layout text.
		if (unitSystem != null) {
			textPressureUnit.setText(unitSystem == UnitSystem.METRIC ? "Bar" : "PSI");
		}

		checkPress = dialog.findViewById(R.id.checkBoxPress);
		checkPress.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				groupPressure.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}
		});

		groupYeast = dialog.findViewById(R.id.groupYeast);
		groupStep = dialog.findViewById(R.id.groupStep);
		groupAmount = dialog.findViewById(R.id.groupAmount);
		groupDate = dialog.findViewById(R.id.groupDate);
		groupPress = dialog.findViewById(R.id.groupPress);
		groupPressure = dialog.findViewById(R.id.groupPressure);
		groupReusing = dialog.findViewById(R.id.groupReusing);

		if (origin != null && origin == CatalogType.BATCHES) {
			groupDate.setVisibility(View.VISIBLE);
		}

		// Recipe entries show the reuse count field. For other types this step leaves it
		// untouched.
		if (itemType == ItemType.RECIPE) {
			groupReusing.setVisibility(View.VISIBLE);
		}

		//populate selectables
		ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(MyApp.appContext, R.layout.spinner, YeastType.getNames());
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerType.setAdapter(typeAdapter);
		ArrayAdapter<String> formAdapter = new ArrayAdapter<>(MyApp.appContext, R.layout.spinner, YeastForm.getNames());
		formAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerForm.setAdapter(formAdapter);

		//populate selectables
		ArrayAdapter<String> flocAdapter = new ArrayAdapter<>(MyApp.appContext, R.layout.spinner, Flocculation.getNames());
		flocAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerFloc.setAdapter(flocAdapter);

		//populate selectables
		ArrayAdapter<String> weightUnitsAdapter = new ArrayAdapter<>(MyApp.appContext, R.layout.spinner, MeasureUnit.getSpinItems());
		weightUnitsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerUnit.setAdapter(weightUnitsAdapter);

		//populate selectables
		ArrayAdapter<String> timeUnitsAdapter = new ArrayAdapter<>(MyApp.appContext, R.layout.spinner, TimeUnit2.getNames());
		timeUnitsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTimeUnit.setAdapter(timeUnitsAdapter);

		//populate selectables
		ArrayAdapter<String> stepsAdapter = new ArrayAdapter<>(MyApp.appContext, R.layout.spinner, YeastStep.getNames());
		stepsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerStep.setAdapter(stepsAdapter);

		// Each step change converts the spinner position back to a YeastStep and re-runs
		// updateStepVisibility.
		spinnerStep.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				YeastStep yeastStep = YeastStep.fromPos(position);
				updateStepVisibility(yeastStep);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

		datePicker = new DateDialogHelper(context, this);

		editLogDate = dialog.findViewById(R.id.editLogDate);
		editLogDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field id goes along so onDateTimeSet can tell that the result belongs to the
				// log date field.
				datePicker.showDatePicker(logDate, R.id.editLogDate);
			}
		});

		ImageButton labPicker = dialog.findViewById(R.id.buttonPickLAB);
		labPicker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(MyApp.bounceAnimation);
				// The lab choices come from the YEAST_LAB string array. LabPickListener writes the
				// picked entry into editLab.
				String[] labs = context.getResources().getStringArray(R.array.YEAST_LAB);
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(context.getString(R.string.Laboratory));
				builder.setItems(labs, new LabPickListener(YeastFormPage.this, labs));
				builder.create().show();
			}
		});

		// Reference entries are titled Yeast and have no step selection. Every other type is
		// titled Fermentation.
		if (itemType == ItemType.REF) {
			textTitle.setText(R.string.Yeast);
			groupStep.setVisibility(View.GONE);
		} else {
			textTitle.setText(R.string.Fermentation);
		}

		// Dividing by 1000 gives seconds, the same unit that onDateTimeSet stores.
		logDate = System.currentTimeMillis() / 1000; //today

		// A negative position means a new entry, which keeps the defaults set above.
		if (pos >= 0) {
			Yeast yeastLog = (Yeast) entries.get(pos);
			// A null UUID becomes "" so later isEmpty() checks on it cannot throw.
			inventoryUuid = yeastLog.mUUID == null ? "" : yeastLog.mUUID;
			spinnerType.setSelection(yeastLog.mType.getPos());
			spinnerForm.setSelection(yeastLog.mForm.getPos());
			spinnerFloc.setSelection(yeastLog.mFloc.getPos());
			spinnerUnit.setSelection(yeastLog.mUnit.getPos());
			spinnerTimeUnit.setSelection(yeastLog.mTimeUnit.getPos());
			spinnerStep.setSelection(yeastLog.mStep.getPos());
			spinnerTimeUnit.setSelection(yeastLog.mTimeUnit.getPos());
			nameEdit.setText(yeastLog.mName);
			editLab.setText(yeastLog.mLab);
			editStrain.setText(yeastLog.mStrain);
			editAttenu.setText(UnitSystem.toOneDecimalString(yeastLog.mAttenu));
			editReusing.setText(Integer.toString(yeastLog.mNumReusing));
			// The minimum and maximum temperatures are stored in Fahrenheit. They are converted
			// for display only when the app temperature unit maps to METRIC, so 68 becomes (68 -
			// 32) * 5 / 9 = 20.0.
			UnitSystem sync = UnitSystem.fromId(MyApp.tempUnit.getId());
			Double tempMin = yeastLog.mTemp_MIN;
			Double tempMax = yeastLog.mTemp_MAX;
			if (sync == UnitSystem.METRIC) {
				tempMin = (yeastLog.mTemp_MIN - 32d) * 5d / 9d;
				tempMax = (yeastLog.mTemp_MAX - 32d) * 5d / 9d;
			}
			editTempMin.setText(UnitSystem.toOneDecimalString(tempMin));
			editTempMax.setText(UnitSystem.toOneDecimalString(tempMax));
			editTemp.setText(UnitSystem.toOneDecimalString(yeastLog.mTemp));
			editPressure.setText(UnitSystem.toOneDecimalString(yeastLog.mPressure));
			// The amount shows two decimals, while the other numbers show one.
			amountEdit.setText(UnitSystem.toTwoDecimalString(yeastLog.mAmount));
			editTime.setText(UnitSystem.toOneDecimalString(yeastLog.mTime));
			logDate = yeastLog.mLogDate;

			//populate pantry data
			restEdit.setValue(yeastLog.mRest);
			// The pantry values come from the same entry. prodDate keeps the raw stored date,
			// while the field shows its localized text.
			prodDateEdit.setText(DateTimeUtils.getLocalizedDate(yeastLog.mPantryDate));
			expiryType = yeastLog.mPantryDateType;
			prodDate = yeastLog.mPantryDate;
			pantryChecked = yeastLog.mStorage;
			// The box is checked only when mPress is exactly 1.
			checkPress.setChecked(yeastLog.mPress == 1);
			// Applied directly so the groups and the inventory button match the stored step right
			// away.
			updateStepVisibility(yeastLog.mStep);
		}

		String units;
		// Reference entries label temperatures with the app-wide unit. Any other type needs a
		// RecipeActivity context, whose recipe unit picks the label, or the cast throws.
		if (itemType == ItemType.REF)
			units = MyApp.tempUnit.toString();
		else {
			RecipeActivity activity = (RecipeActivity) context;
			units = UnitSystem.temperatureLabel(activity.recipe.data.unit);
		}
		textTemp1.setText(units);
		textTemp2.setText(units);
		editLogDate.setText(DateTimeUtils.getLocalizedDate(logDate));
		// The change listener reacts only to later toggles, so this call syncs the pressure group
		// with the checkbox state loaded above.
		groupPressure.setVisibility(checkPress.isChecked() ? View.VISIBLE : View.GONE);
	}


	/**
	 * PITCH shows the yeast and amount groups and hides the pressure group; every other step does
	 * the reverse. For non-reference entries, PITCH also shows the add-inventory button, with an
	 * icon chosen from inventoryUuid. Every other path ends by making that button invisible.
	 */
	public final void updateStepVisibility(YeastStep step) {
		if (step == YeastStep.PITCH) {
			groupYeast.setVisibility(View.VISIBLE);
			groupAmount.setVisibility(View.VISIBLE);
			groupPress.setVisibility(View.GONE);
			if (itemType == ItemType.RECIPE) groupReusing.setVisibility(View.VISIBLE);
		} else {
			groupYeast.setVisibility(View.GONE);
			groupAmount.setVisibility(View.GONE);
			groupPress.setVisibility(View.VISIBLE);
		}

		if (itemType != ItemType.REF) {
			// With no button there is nothing to update, so the method returns before the final
			// hide.
			if (addInventoryButton == null) return;
			YeastStep yeastStep = YeastStep.fromPos(spinnerStep.getSelectedItemPosition());
			if (step == YeastStep.PITCH) {
				addInventoryButton.setVisibility(View.VISIBLE);
				// The add icon appears when the entry is not linked to stock (empty UUID), the
				// stock icon when it is.
				addInventoryButton.setImageDrawable(inventoryUuid.isEmpty() ? addIcon : stockIcon);
				return;
			}
		}
		// This is reached for reference entries and for every step other than PITCH.
		addInventoryButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onDateTimeSet(long epochSeconds, String dateDisplayText, int fieldId) {
		super.onDateTimeSet(epochSeconds, dateDisplayText, fieldId);
		if (fieldId == R.id.editLogDate) {
			editLogDate.setText(dateDisplayText);
			logDate = epochSeconds;
		}
	}

	/*
	check if the current logItem is still in the yeast inventory.
	Make its status available in inInventory.
	 */
	@Override
	public void bindViews() {
		// inInventory changes only when a UUID is present. Otherwise it keeps the false set in
		// loadItems.
		if (inventoryUuid != null && !inventoryUuid.isEmpty())
			inventoryUuid = (inInventory = MyApp.purchaseHelper.existsUuid("yeast", inventoryUuid)) ? inventoryUuid : "";
	}
}
