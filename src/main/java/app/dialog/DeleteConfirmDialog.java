package app.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertController;

import b.b.c.f_2;

import app.brewing.ItemActionListener;
import app.options.ItemType;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;

// Модальное окно подтверждения удаления
public class DeleteConfirmDialog
{
	private f_2 dialog;

	public DeleteConfirmDialog()
	{
	}

	/**
	 * One shared instance; dialog keeps only the most recently shown confirmation.
	 */
	private static DeleteConfirmDialog instance;

	public static synchronized DeleteConfirmDialog getInstance()
	{
		if (instance == null) instance = new DeleteConfirmDialog();
		return instance;
	}

	/**
	 * Only the positive button calls onRemoveItem, with the given position and item type. Cancel
	 * gets a null listener, so it just closes the dialog.
	 */
	public void showDeleteConfirm(Context context, final int position, final ItemType itemType, final ItemActionListener listener)
	{
		f_2.a builder = new f_2.a(context);
		AlertController.b_2 params = builder.a;
		params.e = MyApp.appContext.getString(R.string.Delete);
		params.c = R.drawable.ic_trash_1;
		params.g = MyApp.appContext.getString(R.string.AreYouSureYouWant);
		params.h = "OK";
		params.i = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				listener.onRemoveItem(position, itemType);
			}
		};
		builder.c(MyApp.appContext.getText(android.R.string.cancel), null);
		builder.a();
		dialog = builder.a();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {}
		});
		dialog.show();
	}

}
