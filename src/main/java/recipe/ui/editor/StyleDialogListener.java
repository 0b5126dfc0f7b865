/*
 * Handles a pick in the water style list by storing the zero-based choice plus one as the recipe's
 * style ID (the first entry gives 1), then reloading the style on the holder.
 */
package recipe.ui.editor;

import android.content.DialogInterface;

public class StyleDialogListener implements DialogInterface.OnClickListener {
    public final WaterViewHolder owner;

    public StyleDialogListener(WaterViewHolder owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.owner.recipe.waterProfile.styleID = which + 1;
        this.owner.loadWaterStyle();
    }
}
