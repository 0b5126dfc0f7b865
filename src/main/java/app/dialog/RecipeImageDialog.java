/*
 * Singleton that offers change, delete or cancel for a recipe image in an AlertDialog. Change
 * hands a null result with the request code to the host, cast to RecipeActivity. Delete acts only
 * for request code 4 and clears the logo of the RecipeEditor in the selected tab. Cancel dismisses
 * the dialog.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.brewing.RecipeHost;
import app.recipe.editor.RecipeEditor;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;
import dev.bradavio.brewersbook.recipe.RecipeActivity;

public class RecipeImageDialog
{
	private static RecipeImageDialog instance;
	private AlertDialog dialog;

	public RecipeImageDialog() {}

	public static synchronized RecipeImageDialog getInstance()
	{
		if (instance == null) instance = new RecipeImageDialog();
		return instance;
	}


	public void showImageOptions(Context context, final int requestCode, final RecipeHost host)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(MyApp.appContext.getString(R.string.RecipeImage));
		builder.setIcon(android.R.drawable.ic_menu_gallery);
		builder.setMessage(MyApp.appContext.getString(R.string.SelectAction));
		builder.setPositiveButton(context.getText(R.string.Change), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				((RecipeActivity) host).handleDialogResult(null, requestCode);
			}
		});
		builder.setNegativeButton(MyApp.appContext.getText(R.string.Delete), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				RecipeActivity activity = (RecipeActivity) host;
				if (requestCode == 4)
				{
					// Clear the image of the editor shown in the selected tab
					int selectedTab = activity.tabLayout.getSelectedTabPosition();
					// The view holder is looked up by tab position, and nothing is deleted when no
					// holder has been created for that tab.
					if (activity.pagerAdapter.viewHolders.containsKey(selectedTab))
						((RecipeEditor) activity.pagerAdapter.viewHolders.get(selectedTab)).setLogo("");
				}
			}
		});
		builder.setNeutralButton(MyApp.appContext.getText(android.R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// dialog holds the latest dialog built by showImageOptions, so this closes that
				// one.
				if (dialog != null) dialog.dismiss();
			}
		});
		builder.create();

		dialog = builder.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {}
		});
		dialog.show();

	}
}
