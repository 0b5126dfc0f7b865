/*
 * Carbonation tab of the recipe screen. Edits for CO2 volume, elevation, keg temperature and notes
 * are bound to recipe.data, and two buttons compute keg pressure and priming sugar amounts from
 * those values. Results are written back to recipe.data and shown as HTML text, and the
 * force-carbonation and priming sections collapse and expand with their own buttons. The
 * constructor wires everything, then calls bind() and updatePressureText() to show the stored
 * values. Later edits mark the recipe busy, and only a CO2 volume edit recalculates at once.
 */
package app.recipe.ui.carbon;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.brewing.EditTextListener;
import app.brewing.FieldBindingWatcher;
import app.options.UnitSystem;
import app.options.fermentation.CarbonType;
import app.recipe.ui.RecipeTabHolder;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;
import dev.bradavio.brewersbook.recipe.Recipe;
import dev.bradavio.brewersbook.recipe.RecipeActivity;

public class CarbonationTab extends RecipeTabHolder implements EditTextListener
{
	public Context context;
	public final Recipe recipe;
	public final String tempLabel, elevationLabel, pressureLabel;
	public final LinearLayout forceCarbonGroup, primingGroup;
	public final ImageButton forceCarbonButton, primingButton;
	public final Drawable minusDrawable, restDrawable;
	public final TextView kegTempView, elevationView, psiView, primerView, co2WeightView;
	public final Spinner carbonTypeSpinner;
	public final String primingSugarLabel, tableSugarLabel, cornSugarLabel, dextroseLabel, brawnSugarLabel, dmeLabel, lmeLabel;
	public EditText carbonVolumeEdit, elevationEdit, kegTempEdit;
	public EditText notesEdit;


	public CarbonationTab(Context context, View itemView)
	{
		super(itemView);
		this.context = context;
		// The context must be a RecipeActivity; this cast, and the ones in onTextEdited and
		// onFocusLost, throw otherwise.
		recipe = ((RecipeActivity) context).recipe;

		minusDrawable = MyApp.appContext.getDrawable(R.drawable.ic_minus);
		restDrawable = MyApp.appContext.getDrawable(R.drawable.ic_krest);
		tempLabel = context.getString(R.string.Temp);
		elevationLabel = context.getString(R.string.Elevation);
		pressureLabel = context.getString(R.string.PressureSettings);
		primingSugarLabel = context.getString(R.string.PrimingSugarAmount);
		tableSugarLabel = context.getString(R.string.TableSugar);
		cornSugarLabel = context.getString(R.string.CornSugar);
		dextroseLabel = context.getString(R.string.Dextrose);
		brawnSugarLabel = context.getString(R.string.BrawnSugar);
		dmeLabel = context.getString(R.string.DME);
		lmeLabel = context.getString(R.string.LME);

		kegTempView = this.itemView.findViewById(R.id.textKegTemp);
		elevationView = this.itemView.findViewById(R.id.textElevation);
		psiView = this.itemView.findViewById(R.id.textPSI);
		primerView = this.itemView.findViewById(R.id.textPrimer);
		co2WeightView = this.itemView.findViewById(R.id.textCO2Weight);

		kegTempEdit = this.itemView.findViewById(R.id.editKegTemp);
		carbonVolumeEdit = this.itemView.findViewById(R.id.editCarbonVolume);
		elevationEdit = this.itemView.findViewById(R.id.editElevation);

		notesEdit = this.itemView.findViewById(R.id.editNotes);
		notesEdit.setText(recipe.data.carbonNote);

		// Each watcher is given an edit, a value type, recipe.data and a field name, with this tab
		// as its EditTextListener. The notes watcher passes no target object and an empty field
		// name.
		new FieldBindingWatcher(carbonVolumeEdit, FieldBindingWatcher.BindingType.DOUBLE, recipe.data, "carbonVol", this);
		new FieldBindingWatcher(elevationEdit, FieldBindingWatcher.BindingType.DOUBLE, recipe.data, "elevation", this);
		new FieldBindingWatcher(kegTempEdit, FieldBindingWatcher.BindingType.INT, recipe.data, "kegTemp", this);
		new FieldBindingWatcher(notesEdit, FieldBindingWatcher.BindingType.STRING, null, "", this);
		carbonTypeSpinner = this.itemView.findViewById(R.id.spinnerCarbonType);
		ArrayAdapter spinnerAdapter = new ArrayAdapter<>(MyApp.appContext, R.layout.spinner, CarbonType.getSpinItems());
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		carbonTypeSpinner.setAdapter(spinnerAdapter);
		// CarbonType.fromPos here and toPos in bind() must stay inverse, since the spinner
		// position is the only link between the list and recipe.data.carbonType.
		carbonTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				recipe.data.carbonType = CarbonType.fromPos(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});

		this.itemView.findViewById(R.id.buttonUpdateForceCarbon).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Keg pressure for the target CO2 volume at keg temperature, corrected for elevation
				recipe.data.psi = 0;

				double tempCO2 = 0.003342;
				double psiPer1000Ft = 0.53049;

				// For METRIC, elevation is taken as metres and turned into feet (divide by 0.3048)
				// before scaling per 1000 ft; any other unit is taken as feet. For example, 300 m
				// is about 984 ft, which adds about 0.52 psi.
				double psiElev = (recipe.data.unit == UnitSystem.METRIC) ? recipe.data.elevation / 0.3048 / 1000 * psiPer1000Ft : recipe.data.elevation / 1000 * psiPer1000Ft;
				double co2 = recipe.data.carbonVol +tempCO2;
				// Non-USA temperatures are converted from Celsius with integer arithmetic, so
				// fractions drop: a 4 degree keg gives 4*9/5 = 7, plus 32, which is 39 F.
				int temp = (recipe.data.unit == UnitSystem.USA) ? recipe.data.kegTemp : (recipe.data.kegTemp * 9/5) + 32;
				recipe.data.psi = co2 / (0.01821 + Math.pow(Math.exp(1.0), -((temp - 32.0) / 43.11)) * 0.090115) -14.7;
				recipe.data.psi += psiElev;
				// Negative results are clamped to zero, and bar is derived from the clamped psi at
				// 1 psi = 0.06895 bar.
				recipe.data.psi = (recipe.data.psi < 0.0 ) ? 0.0 : recipe.data.psi;
				recipe.data.bar = recipe.data.psi * 0.06895;

				updatePressureText();
			}
		});

		this.itemView.findViewById(R.id.buttonUpdatePrimer).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Recalculates the sugar amounts for the current volume before reading them, so
				// the text matches that volume.
				recipe.calcCarbonation(recipe.data.carbonVol);
				String unit = UnitSystem.smallWeightLabel(recipe.data.unit);
				// Each amount is converted to the recipe's small-weight unit and shown to two
				// decimals; the corn sugar line repeats the dextrose amount.
				primerView.setText(Html.fromHtml(
					"<b>" + primingSugarLabel + ":</b><br>"
					+tableSugarLabel + ": "
					+ UnitSystem.toTwoDecimalString(UnitSystem.convertSmallWeight(recipe.data.sugaCO2, recipe.data.unit))
					+ " " + unit +"<br>"
					+ dextroseLabel +": " + UnitSystem.toTwoDecimalString(UnitSystem.convertSmallWeight(recipe.data.dextrozaCO2, recipe.data.unit))
					+ " " + unit + "<br>"
					+ cornSugarLabel +": " + UnitSystem.toTwoDecimalString(UnitSystem.convertSmallWeight(recipe.data.dextrozaCO2, recipe.data.unit))
					+ " " + unit + "<br>"
					+ brawnSugarLabel +": " + UnitSystem.toTwoDecimalString(UnitSystem.convertSmallWeight(recipe.data.brawnSugaCO2, recipe.data.unit))
					+ " " + unit + "<br>"
					+ dmeLabel +": " + UnitSystem.toTwoDecimalString(UnitSystem.convertSmallWeight(recipe.data.DMECO2, recipe.data.unit))
					+ " " + unit + "<br>"
					+ lmeLabel +": " + UnitSystem.toTwoDecimalString(UnitSystem.convertSmallWeight(recipe.data.LMECO2, recipe.data.unit))
					+ " " + unit
				));
			}
		});

		forceCarbonGroup = this.itemView.findViewById(R.id.groupForceCarbon);
		forceCarbonButton = this.itemView.findViewById(R.id.button_ForceCarbon);
		forceCarbonButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Toggles between VISIBLE and GONE, then picks the icon from the new state; GONE
				// also removes the group from the layout.
				forceCarbonGroup.setVisibility(forceCarbonGroup.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				forceCarbonButton.setImageDrawable((forceCarbonGroup.getVisibility() == View.VISIBLE) ? MyApp.minusIcon : MyApp.crossIcon);
			}
		});

		primingGroup = this.itemView.findViewById(R.id.groupPriming);
		primingButton = this.itemView.findViewById(R.id.button_Priming);
		primingButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				primingGroup.setVisibility(primingGroup.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				primingButton.setImageDrawable((primingGroup.getVisibility() == View.VISIBLE) ? minusDrawable : restDrawable);
			}
		});

		// bind() fills the labels and edits from recipe.data first; the pressure line then shows
		// the stored psi and bar without recalculating them.
		bind();
		updatePressureText();

		// The starting icons follow the visibility each group has in the layout.
		forceCarbonButton.setImageDrawable((forceCarbonGroup.getVisibility() == View.VISIBLE) ? minusDrawable : restDrawable);
		primingButton.setImageDrawable((primingGroup.getVisibility() == View.VISIBLE) ? minusDrawable : restDrawable);

	}

	@Override
	public void bind()
	{
		// Recomputes the carbonation figures before showing weightCO2, which is printed
		// unformatted with a g/L label.
		recipe.calcCarbonation(recipe.data.carbonVol);
		kegTempView.setText(tempLabel + ", " + UnitSystem.temperatureLabel(recipe.data.unit));
		// Only METRIC shows metres; every other unit system shows feet, matching the elevation
		// handling in the pressure button.
		elevationView.setText(elevationLabel + ", " + (recipe.data.unit == UnitSystem.METRIC ? UnitSystem.stringM : UnitSystem.stringFt));
		co2WeightView.setText(recipe.data.weightCO2 + " " + context.getString(R.string.g) + "/" + context.getString(R.string.L));
		carbonVolumeEdit.setText(UnitSystem.toTwoDecimalString(recipe.data.carbonVol));
		elevationEdit.setText(UnitSystem.toWholeString(recipe.data.elevation));
		kegTempEdit.setText(UnitSystem.toWholeString(recipe.data.kegTemp));
		carbonTypeSpinner.setSelection(recipe.data.carbonType.toPos());
	}

	/**
	 * USA shows psi first as stored and bar to two decimals; any other unit shows bar first as
	 * stored and psi to two decimals.
	 */
	public final void updatePressureText() {
		String presset;
		if (recipe.data.unit == UnitSystem.USA) {
			 presset = pressureLabel + ": <b><font color=red>" + recipe.data.psi + " PSI</b> / <b><font color=blue>" + UnitSystem.toTwoDecimalString(recipe.data.bar) + " Bar</b>";
		}
		else {
			presset = pressureLabel + ": <b><font color=red>" + recipe.data.bar + " Bar</b> / <b><font color=blue>" + UnitSystem.toTwoDecimalString(recipe.data.psi) + " PSI</b>";
		}
		psiView.setText(Html.fromHtml(presset));
	}


	@Override
	public void onTextEdited(EditText target)
	{
		// Any bound edit marks the recipe busy. Only the CO2 volume edit recomputes now, so
		// elevation and temperature changes wait for the pressure button.
		recipe.setBusy(true, (RecipeActivity) context);

		if (target.getId() == R.id.editCarbonVolume) {
			recipe.calcCarbonation(recipe.data.carbonVol);
			String co2 = recipe.data.weightCO2 + " " + context.getString(R.string.g) + "/" + context.getString(R.string.L);
			co2WeightView.setText(co2);
		}
	}

	@Override
	public void onFocusLost(EditText target)
	{
		// For notes, losing focus also marks the recipe busy; other fields ignore focus loss.
		if(target.getId() == R.id.editNotes)
		{
			recipe.setBusy(true, (RecipeActivity) context);
		}
	}
}
