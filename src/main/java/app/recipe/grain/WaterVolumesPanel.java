/*
 * Binds the recipe's mash thickness, grain absorption, mash water and sparge water to edit boxes,
 * labels them in the recipe's units, and wires up the grain list and its buttons. Each box is tied
 * by a FieldBindingWatcher to recipe.data, with this panel as listener, so onTextEdited runs after
 * an edit and recomputes the values that depend on that box. The constructor needs a
 * RecipeActivity whose grainList already exists, because it attaches that adapter and an
 * ItemTouchHelper to the grain RecyclerView and stores both on the activity. refreshLabels redraws
 * every label and box from recipe.data and is also what bind runs.
 */
package app.recipe.grain;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.brewing.EditTextListener;
import app.brewing.FieldBindingWatcher;
import app.dialog.GravityDialog;
import app.options.UnitSystem;
import app.recipe.ui.RecipeTabHolder;
import app.recipe.ui.RowTouchCallback;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;
import dev.bradavio.brewersbook.recipe.Recipe;
import dev.bradavio.brewersbook.recipe.RecipeActivity;

public class WaterVolumesPanel extends RecipeTabHolder implements EditTextListener {
	public RecipeActivity activity;
	public final String weightLabel;
	public final String mashThicknessLabel;
	public final String grainAbsorbLabel;
	public final String mashWaterLabel;
	public final String spargeWaterLabel;
	public final TextView amountText;
	public final TextView thicknessText;
	public final TextView absorbText;
	public final TextView mashWaterText;
	public final TextView spargeText;
	public final TextView totalWaterText;
	public EditText thicknessEdit;
	public EditText absorbEdit;
	public EditText mashWaterEdit;
	public EditText spargeEdit;
	public final Recipe recipe;
	public final FloatingActionButton addGrainButton;


	public WaterVolumesPanel(Context context, View rootView) {
		super(rootView);
		// Throws ClassCastException unless the context is a RecipeActivity.
		activity = (RecipeActivity) context;
		recipe = activity.recipe;
		weightLabel = activity.getString(R.string.Weight);
		mashThicknessLabel = activity.getString(R.string.MashThickness);
		grainAbsorbLabel = activity.getString(R.string.GrainAbsorption);
		mashWaterLabel = activity.getString(R.string.MashWater);
		spargeWaterLabel = activity.getString(R.string.SpargeWater);
		amountText = rootView.findViewById(R.id.textAmount);
		thicknessText = rootView.findViewById(R.id.textThickness);
		absorbText = rootView.findViewById(R.id.textAbsorb);
		mashWaterText = rootView.findViewById(R.id.textMashWater);
		spargeText = rootView.findViewById(R.id.textSparge);
		totalWaterText = rootView.findViewById(R.id.textTotalWater);
		thicknessEdit = rootView.findViewById(R.id.editThickness);
		absorbEdit = rootView.findViewById(R.id.editAbsorb);
		mashWaterEdit = rootView.findViewById(R.id.editMashWater);
		spargeEdit = rootView.findViewById(R.id.editSparge);
		// Each watcher gets a box, its value type, recipe.data, a field name and this panel as the
		// listener that receives edits.
		new FieldBindingWatcher(thicknessEdit, FieldBindingWatcher.BindingType.DOUBLE, recipe.data, "thickness", this);
		new FieldBindingWatcher(absorbEdit, FieldBindingWatcher.BindingType.DOUBLE, recipe.data, "grainAbsorb", this);
		new FieldBindingWatcher(mashWaterEdit, FieldBindingWatcher.BindingType.DOUBLE, recipe.data, "mashWaterVol", this);
		new FieldBindingWatcher(spargeEdit, FieldBindingWatcher.BindingType.DOUBLE, recipe.data, "spargeWaterVol", this);
		// The RecyclerView and the touch helper are stored on the activity, so the activity can
		// reach them later.
		activity.grainRecyclerView = rootView.findViewById(R.id.RecipeGrainListView);
		activity.grainRecyclerView.setAdapter(activity.grainList);
		LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
		activity.grainRecyclerView.setLayoutManager(layoutManager);
		// The callback is built around grainList, which is a RowTouchListener, and the helper is
		// attached to the same view that shows grainList.
		final ItemTouchHelper.Callback callback = new RowTouchCallback(activity.grainList);
		final ItemTouchHelper touchHelper = (activity.grainTouchHelper = new ItemTouchHelper(callback));
		touchHelper.attachToRecyclerView(activity.grainRecyclerView);
		ImageButton scaleButton = rootView.findViewById(R.id.button_scaleGrainBill);
		scaleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(MyApp.bounceAnimation);
				// The guard stops a second scale dialog from opening; gravity and efficiency are
				// copied into the dialog before it is created.
				if (!GravityDialog.getInstance().isDialogShowing()) {
					GravityDialog.getInstance().originalGravity = recipe.data.OG;
					GravityDialog.getInstance().efficiency = recipe.data.effect;
					GravityDialog.getInstance().createDialog(activity, R.layout.dialog_scale_grain, activity, 1);
				}
			}
		});
		addGrainButton = rootView.findViewById(R.id.flyButtonAddGrain);
		addGrainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Passes -1 in place of a row position, whereas a row click passes its own
				// position.
				activity.showGrainDialog(-1);
			}
		});
		// Runs last, after every view it writes has been found.
		refreshLabels();
	}

	public void refreshLabels() {
		UnitSystem unit = recipe.data.unit;
		// Litres for metric, quarts for any other unit; thickness and absorption are labelled as
		// volume per weight.
		String vol = (unit == UnitSystem.METRIC) ? UnitSystem.stringL : UnitSystem.stringQt;
		amountText.setText(weightLabel + ", " + UnitSystem.weightLabel(recipe.data.unit));
		thicknessText.setText(mashThicknessLabel + ", "+ vol + "/" + UnitSystem.weightLabel(unit));
		absorbText.setText(grainAbsorbLabel + ", " + vol + "/" + UnitSystem.weightLabel(unit));
		mashWaterText.setText(mashWaterLabel + ", " + UnitSystem.volumeLabel(unit));
		spargeText.setText(spargeWaterLabel + ", " + UnitSystem.volumeLabel(unit));
		thicknessEdit.setText(recipe.formatVolume(recipe.data.thickness));
		absorbEdit.setText(recipe.formatVolume(recipe.data.grainAbsorb));
		mashWaterEdit.setText(recipe.formatVolume(recipe.data.mashWaterVol));
		spargeEdit.setText(recipe.formatVolume(recipe.data.spargeWaterVol));
		updateTotalWater();
	}

	@Override
	public void onFocusLost(EditText editText) { }

	@Override
	public void onTextEdited(EditText editText) {
		// Only one branch matches, since the ids differ, and each branch ends by redrawing total
		// water; a thickness edit recomputes totals and mash water, then shows the new mash and
		// sparge volumes.
		recipe.setBusy(true, activity);
		if (editText.getId() == R.id.editThickness) {
			recipe.calcGrainTotals(activity.grainList.items);
			recipe.calcMashWater(activity.grainList.items,true);
			mashWaterEdit.setText(recipe.formatVolume(recipe.data.mashWaterVol));
			spargeEdit.setText(recipe.formatVolume(recipe.data.spargeWaterVol));
			updateTotalWater();
		}
		// An absorption edit keeps mash water and recomputes only sparge and total water.
		if (editText.getId() == R.id.editAbsorb) {
			recipe.calcGrainTotals(activity.grainList.items);
			recipe.calcSpargeWater();
			recipe.calcTotalWater();
			spargeEdit.setText(recipe.formatVolume(recipe.data.spargeWaterVol));
			updateTotalWater();
		}
		if (editText.getId() == R.id.editMashWater) {
			recipe.calcSpargeWater();
			recipe.calcTotalWater();
			spargeEdit.setText(recipe.formatVolume(recipe.data.spargeWaterVol));
			updateTotalWater();
		}
		if (editText.getId() == R.id.editSparge) {
			recipe.calcTotalWater();
			// pre-boil volume is the total water less what the grain absorbs
			recipe.data.bathPreBoilVol = (recipe.data.mashWaterVol + recipe.data.spargeWaterVol) -
					(recipe.data.unit == UnitSystem.USA ? (recipe.data.grainMashTotal * recipe.data.grainAbsorb)/4
							: recipe.data.grainMashTotal * recipe.data.grainAbsorb);
			// Boil time is recalculated before gravity, both after the new pre-boil volume is
			// stored.
			recipe.calcBoilTime();
			recipe.calcGravity(activity.grainList.items);
			updateTotalWater();
		}
	}

	@Override
	public void bind() {
		refreshLabels();
	}

	public final void updateTotalWater() {
		// Total water is shown with two decimals and the recipe's volume unit.
		totalWaterText.setText(": " + UnitSystem.toTwoDecimalString(recipe.data.totalWaterVol)
				+ " " + UnitSystem.volumeLabel(recipe.data.unit));
	}
}
