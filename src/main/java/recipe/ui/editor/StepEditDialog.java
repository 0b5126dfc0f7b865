/*
 * Fills the mash-step edit dialog and, when editing, loads an existing step into it. The view
 * lookups happen in loadItems, not in bindViews. Each time loadItems runs, it fills the rest
 * spinner and the method spinner with every value and shows the volume and temperature unit labels
 * for the recipe's unit system. A non-negative position copies that step's fields into the inputs.
 */
package recipe.ui.editor;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.ingredient.dialog.ItemDialog;
import app.model.MashStep;
import app.options.UnitSystem;
import app.options.mash.MashRest;
import app.options.mash.MashStepMethod;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;
import dev.bradavio.brewersbook.recipe.RecipeActivity;

public class StepEditDialog extends ItemDialog {
    public TextView unitView;
    public TextView tempView;

    public EditText rampTimeEdit;
    public EditText timeEdit;
    public EditText tempEdit;

    public Spinner stepSpinner;
    public Spinner typeSpinner;

    @Override
    public void bindViews() {}

    @Override
    public void loadItems(int position) {
        // The dialog must already hold the step layout by this point, or these lookups return null
        // and the setText calls below fail.
        this.unitView = dialog.findViewById(R.id.textUnit);
        this.tempView = dialog.findViewById(R.id.textTemp1);

        this.rampTimeEdit = dialog.findViewById(R.id.editRampTime);
        this.timeEdit = dialog.findViewById(R.id.editTime);
        this.tempEdit = dialog.findViewById(R.id.editTemp);

        this.stepSpinner = dialog.findViewById(R.id.spinnerStep);
        this.typeSpinner = dialog.findViewById(R.id.spinnerType);

        // The spinner positions follow the order of MashRest.allValues(), and the selection in
        // edit mode depends on that order.
        ArrayAdapter<MashRest> adapter = new ArrayAdapter(
                MyApp.appContext,
                R.layout.spinner, MashRest.allValues());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.stepSpinner.setAdapter(adapter);

        ArrayAdapter<MashStepMethod> methodAdapter = new ArrayAdapter(
                MyApp.appContext,
                R.layout.spinner, MashStepMethod.allValues());
        methodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.typeSpinner.setAdapter(methodAdapter);

        this.stepSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // The dialog's context is cast to RecipeActivity, so opening it from any other context
        // throws ClassCastException.
        this.unitView.setText(UnitSystem.volumeLabel(((RecipeActivity)this.context).recipe.data.unit));
        String tempUnitLabel = UnitSystem.temperatureLabel(((RecipeActivity)this.context).recipe.data.unit);
        this.tempView.setText(tempUnitLabel);

        // A negative position means a new step, so the inputs keep their layout defaults;
        // otherwise position indexes entries.
        if (position >= 0) { // edit mode
            MashStep step = (MashStep) entries.get(position);
            // setSelection takes a list position, so getIndex() has to give the value's place in
            // allValues() order.
            this.stepSpinner.setSelection(step.mStep.getIndex());
            this.typeSpinner.setSelection(step.mType.getIndex());
            this.nameEdit.setText(step.mName);
            // The temperature goes through toWholeString here, while the step list shows it with
            // one decimal.
            this.tempEdit.setText(UnitSystem.toWholeString(step.mTemp));
            this.timeEdit.setText(Integer.toString(step.mTime));
            this.rampTimeEdit.setText(Integer.toString(step.mRampTime));
            this.amountEdit.setText(UnitSystem.toTwoDecimalString(step.mAmount));
        }
    }
}
