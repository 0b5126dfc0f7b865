/*
 * Singleton edit dialog for gravity and efficiency, where gravity appears in two linked fields.
 * Callers set originalGravity and efficiency before createDialog. fillViews writes those values
 * out and binds each EditText to a field of the GravityValues holder through FieldBindingWatcher,
 * which calls back onTextEdited so that editing one gravity field rewrites the other.
 * collectResult returns the gravityPEdit and efficiency values as doubles under newGravity and
 * newEff.
 */
package app.dialog;

import android.os.Bundle;
import android.widget.EditText;

import app.brewing.EditTextListener;
import app.brewing.FieldBindingWatcher;
import app.options.UnitSystem;
import common.base.util.math.NumberUtils;

import dev.bradavio.brewersbook.R;
import dev.bradavio.brewersbook.recipe.Recipe;

public class GravityDialog extends BaseEditDialog implements EditTextListener
{
	/**
	 * The field names are passed as strings to FieldBindingWatcher in fillViews, so renaming a
	 * field means changing those strings as well.
	 */
	public class GravityValues
	{
		public double OG_P;
		public double OG_SG;
		public double eff;

		private GravityValues() {}
	}

	public double originalGravity;
	public double efficiency;

	private final GravityValues values = new GravityValues();

	private EditText gravityPEdit;
	private EditText gravitySgEdit;
	private EditText efficiencyEdit;


	public GravityDialog() {}

	private static GravityDialog instance;
	public static synchronized GravityDialog getInstance()
	{
		if (instance == null) instance = new GravityDialog();
		return instance;
	}

	@Override
	public void fillViews()
	{
		gravityPEdit = dialog.findViewById(R.id.editNewGravityP);
		gravitySgEdit = dialog.findViewById(R.id.editNewGravitySG);
		efficiencyEdit = dialog.findViewById(R.id.editNewEfficiency);

		gravityPEdit.setText(UnitSystem.toTwoDecimalString(originalGravity));
		gravitySgEdit.setText(UnitSystem.toThreeDecimalString(Recipe.gravityToSg(originalGravity)));
		efficiencyEdit.setText(UnitSystem.toTwoDecimalString(efficiency));

		new FieldBindingWatcher(gravityPEdit, FieldBindingWatcher.BindingType.DOUBLE, values, "OG_P", this);
		new FieldBindingWatcher(gravitySgEdit, FieldBindingWatcher.BindingType.DOUBLE, values, "OG_SG", this);
		new FieldBindingWatcher(efficiencyEdit, FieldBindingWatcher.BindingType.DOUBLE, values, "eff", this, 100d);
	}


	@Override
	public void onTextEdited(EditText sender)
	{
		// Only the two gravity fields are linked; an efficiency edit changes nothing else here.
		if (sender == gravityPEdit)
		{
			values.OG_SG = Recipe.gravityToSg(values.OG_P);
			gravitySgEdit.setText(UnitSystem.toThreeDecimalString(values.OG_SG));
		}
		else if (sender == gravitySgEdit)
		{
			values.OG_P = Recipe.sgToPlato(values.OG_SG);
			gravityPEdit.setText(UnitSystem.toTwoDecimalString(values.OG_P));
		}
	}

	@Override
	public void onFocusLost(EditText sender)
	{

	}

	@Override
	public Bundle collectResult()
	{
		Bundle resultBundle = new Bundle();
		// Only the gravityPEdit text is returned as gravity, so an SG edit counts only after
		// onTextEdited has copied it over.
		resultBundle.putDouble("newGravity", NumberUtils.readDouble(gravityPEdit));
		resultBundle.putDouble("newEff", NumberUtils.readDouble(efficiencyEdit));
		return resultBundle;
	}


}
