/*
 * Dismiss handler that BaseEditDialog attaches to each dialog it creates; the owner argument is
 * not stored.
 */
package app.dialog;

import android.content.DialogInterface;

public class DialogDismissListener implements DialogInterface.OnDismissListener
{

	public DialogDismissListener(BaseEditDialog owner)
	{

	}

	@Override
	public void onDismiss(DialogInterface dialogInterface)
	{

	}
}
