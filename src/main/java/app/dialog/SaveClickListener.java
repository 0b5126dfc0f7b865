/*
 * Save button handler: if the owner has a host, it collects the owner's result bundle and sends it
 * with the owner's request code to the host as a RecipeActivity. It then cancels the dialog in
 * either case.
 */
package app.dialog;

import android.os.Bundle;
import android.view.View;

import dev.bradavio.brewersbook.recipe.RecipeActivity;

public class SaveClickListener implements View.OnClickListener
{
	private final BaseEditDialog owner;

	public SaveClickListener(BaseEditDialog owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View view)
	{
		if (owner.host != null)
		{
			Bundle resultBundle = owner.collectResult();
			((RecipeActivity) owner.host).handleDialogResult(resultBundle, owner.requestCode);
		}
		owner.dialog.cancel();
	}
}
