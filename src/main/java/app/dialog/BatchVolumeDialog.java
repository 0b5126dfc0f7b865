/*
 * Singleton edit dialog for a batch volume: the caller sets batchVolume and units before
 * createDialog, fillViews shows them with two decimals and the matching volume label, and
 * collectResult returns the edited text under the key newVol.
 */
package app.dialog;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import app.options.UnitSystem;

import dev.bradavio.brewersbook.R;

public class BatchVolumeDialog extends BaseEditDialog
{
	public double batchVolume = 0d;			// на входе
	public UnitSystem units;

	private EditText volumeEdit;
	private TextView volumeUnitLabel;

	public BatchVolumeDialog() {}

	private static BatchVolumeDialog instance;
	public static synchronized BatchVolumeDialog getInstance()
	{
		if (instance == null) instance = new BatchVolumeDialog();
		return instance;
	}

	@Override
	public void fillViews()
	{
		volumeUnitLabel = dialog.findViewById(R.id.textVolUnit3);
		volumeEdit = dialog.findViewById(R.id.editNewBatchVol);
		volumeEdit.setText(UnitSystem.toTwoDecimalString(batchVolume));
		volumeUnitLabel.setText(UnitSystem.volumeLabel(units));
	}

	@Override
	public Bundle collectResult()
	{
		Bundle resultBundle = new Bundle();
		// The raw text is passed on without parsing, so the receiver of the bundle has to deal
		// with an empty or malformed entry.
		resultBundle.putString("newVol", volumeEdit.getText().toString());
		return resultBundle;
	}

}
