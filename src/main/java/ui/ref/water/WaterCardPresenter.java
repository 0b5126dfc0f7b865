/*
 * Binds an ingredient card to the water type. When the pantry filter is toggled, it has
 * purchaseHelper reload the rows into its adapter, which must be a WaterListAdapter for the cast
 * to succeed.
 */
package ui.ref.water;

import android.content.Context;
import android.view.View;

import app.ingredient.dialog.IngredientType;
import app.ingredient.dialog.RefListAdapter;
import app.ingredient.dialog.RefViewHolder;

import dev.bradavio.brewersbook.MyApp;

public class WaterCardPresenter extends RefViewHolder {

    public WaterCardPresenter(Context ctx, View vw, RefListAdapter adp) {
        super(ctx, vw, adp);
        type = IngredientType.WATER;
    }

    @Override
    public void applyPantryFilter(boolean isChecked) {
        MyApp.purchaseHelper.loadWaters((WaterListAdapter) adapter, isChecked);
    }

}
