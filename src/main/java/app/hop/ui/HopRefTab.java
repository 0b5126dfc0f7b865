/*
 * Reference tab for hops: it tags itself as the HOP type and reloads its list through the purchase
 * helper when the pantry filter changes.
 */
package app.hop.ui;

import android.content.Context;
import android.view.View;

import app.ingredient.dialog.IngredientType;
import app.ingredient.dialog.RefListAdapter;
import app.ingredient.dialog.RefViewHolder;

import dev.bradavio.brewersbook.MyApp;

public class HopRefTab extends RefViewHolder {

    public HopRefTab(Context context, View parent, RefListAdapter adapter){
        super(context, parent, adapter);
        this.type = IngredientType.HOP;
    }

    @Override
    public void applyPantryFilter(boolean pantryOnly) {
        // The adapter must be a HopListAdapter, or the cast fails.
        MyApp.purchaseHelper.loadHops((HopListAdapter) adapter, pantryOnly);
    }

}
