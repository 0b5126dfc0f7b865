/*
 * Base for edit dialogs: createDialog records the context, host and request code, builds and shows
 * an AlertDialog from the given layout, wires its save and cancel buttons, and then calls the
 * subclass's fillViews. On save, SaveClickListener calls collectResult and passes the bundle with
 * requestCode to the host.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import app.brewing.RecipeHost;

import dev.bradavio.brewersbook.R;

public abstract class BaseEditDialog
{
	protected AlertDialog dialog;
	protected AppCompatButton saveButton;

	protected Context context;
	protected RecipeHost host;
	protected int requestCode;

	public boolean isDialogShowing()
	{
		if (dialog == null)
			return false;
		else
			return dialog.isShowing();
	}

	public AlertDialog createDialog(Context context, int layoutId, RecipeHost host, int requestCode)
	{
		this.context = context;
		this.requestCode = requestCode;
		this.host = host;

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(layoutId);
		builder.create();
		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(new DialogDismissListener(this));
		// The dialog is shown before the lookups because an AlertDialog inflates its layout only
		// once it is shown; the layout must contain buttonSave and buttonCancel.
		dialog.show();
		saveButton = (AppCompatButton)dialog.findViewById(R.id.buttonSave);
		Button cancelButton = (AppCompatButton)dialog.findViewById(R.id.buttonCancel);
		saveButton.setOnClickListener(new SaveClickListener(this));
		cancelButton.setOnClickListener(new CancelClickListener(this));

		fillViews();

		return dialog;
	}

	public abstract void fillViews();

	public abstract Bundle collectResult();

	public void dismissDialog()
	{
		if (dialog != null) dialog.dismiss();
	}
}
