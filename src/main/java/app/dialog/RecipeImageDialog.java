package app.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertController;

import b.b.c.f_2;

import app.brewing.RecipeHost;
import app.recipe.editor.RecipeEditor;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;
import dev.bradavio.brewersbook.recipe.RecipeActivity;

public class RecipeImageDialog
{
	private static RecipeImageDialog instance;
	private f_2 dialog;

	public RecipeImageDialog() {}

	public static synchronized RecipeImageDialog getInstance()
	{
		if (instance == null) instance = new RecipeImageDialog();
		return instance;
	}


	/**
	 * Change hands control back to the host with a null bundle. Delete clears the image only when
	 * requestCode is 4, and Cancel just dismisses. In both button handlers, host must be a
	 * RecipeActivity.
	 */
	public void showImageOptions(Context context, final int requestCode, final RecipeHost host)
	{
		f_2.a builder = new f_2.a(context);
		AlertController.b_2 params = builder.a;
		params.e = MyApp.appContext.getString(R.string.RecipeImage);
		params.c = android.R.drawable.ic_menu_gallery;
		params.g = MyApp.appContext.getString(R.string.SelectAction);
		builder.d(context.getText(R.string.Change), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				((RecipeActivity) host).handleDialogResult(null, requestCode);
			}
		});
		builder.c(MyApp.appContext.getText(R.string.Delete), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				RecipeActivity activity = (RecipeActivity) host;
				if (requestCode == 4)
				{
					// Clear the image of the editor shown in the selected tab
					int selectedTab = activity.tabLayout.getSelectedTabPosition();
					// The selected tab may have no fragment yet, and then nothing is cleared. A
					// fragment that is present must be a RecipeEditor.
					if (activity.pagerAdapter.fragments.containsKey(selectedTab))
						((RecipeEditor) activity.pagerAdapter.fragments.get(selectedTab)).setImagePath("");
				}
			}
		});
		params.l = MyApp.appContext.getText(android.R.string.cancel);
		params.m = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				if (dialog != null) dialog.dismiss();
			}
		};
		builder.a();

		dialog = builder.a();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {}
		});
		dialog.show();

	}
}
