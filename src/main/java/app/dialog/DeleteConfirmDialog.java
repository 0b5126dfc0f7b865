/*
 * Singleton that asks for confirmation before an item is deleted; only the positive button acts,
 * calling the listener's onRemoveItem with the position and item type it was given, while the
 * negative button just closes the dialog.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.brewing.ItemActionListener;
import app.options.ItemType;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;

// Модальное окно подтверждения удаления
public class DeleteConfirmDialog
{
	public AlertDialog dialog;

	public DeleteConfirmDialog()
	{
	}

	private static DeleteConfirmDialog instance;

	public static synchronized DeleteConfirmDialog getInstance()
	{
		if (instance == null) instance = new DeleteConfirmDialog();
		return instance;
	}

	/**
	 * position and itemType are captured by the button handler and passed back unchanged, so the
	 * listener decides what they refer to.
	 */
	public void showDeleteConfirm(Context context, final int position, final ItemType itemType, final ItemActionListener listener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(MyApp.appContext.getString(R.string.Delete));
		builder.setIcon(R.drawable.ic_trash_1);
		builder.setMessage(MyApp.appContext.getString(R.string.AreYouSureYouWant));
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				listener.onRemoveItem(position, itemType);
			}
		});
		builder.setNegativeButton(MyApp.appContext.getText(android.R.string.cancel), null);
		builder.create();
		// The public field keeps the last dialog built and replaces any earlier one.
		dialog = builder.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {}
		});
		dialog.show();
	}

}
