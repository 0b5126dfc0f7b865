/*
 * Binds an ingredient card to the "other" type. When the pantry filter is toggled, it has
 * purchaseHelper reload the rows into its adapter, which must be an OtherListAdapter for the cast
 * to succeed.
 */
package ui.ref.other;

import android.content.Context;
import android.view.View;

import app.ingredient.dialog.IngredientType;
import app.ingredient.dialog.RefListAdapter;
import app.ingredient.dialog.RefViewHolder;

import dev.bradavio.brewersbook.MyApp;

public class OtherCardPresenter extends RefViewHolder {

    public OtherCardPresenter(Context ctx, View vw, RefListAdapter adp) {
        super(ctx, vw, adp);
        type = IngredientType.OTHER;
    }

    @Override
    public void applyPantryFilter(boolean isChecked) {
        MyApp.purchaseHelper.loadOthers((OtherListAdapter) adapter, isChecked);
    }

}
