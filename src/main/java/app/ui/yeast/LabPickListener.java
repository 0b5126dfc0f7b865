/*
 * Handles a tap in the laboratory list dialog by copying the entry at index which into the form's
 * lab field.
 */
package app.ui.yeast;

import android.content.DialogInterface;

public class LabPickListener implements DialogInterface.OnClickListener {
	public final YeastFormPage form;
	public final String[] labs;

	public LabPickListener(YeastFormPage form, String[] labs) {
		this.form = form;
		this.labs = labs;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		form.editLab.setText(labs[which]);
	}
}
