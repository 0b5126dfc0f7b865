package app.ui.yeast;

import android.content.Context;
import android.view.View;

import app.ingredient.dialog.IngredientType;
import app.ingredient.dialog.RefViewHolder;
import app.ingredient.dialog.RefListAdapter;

import dev.bradavio.brewersbook.MyApp;

public class YeastPanel extends RefViewHolder {

    public YeastPanel(Context context, View view, RefListAdapter adapter) {
        super(context, view, adapter);
        type = IngredientType.YEAST;
    }

    /**
     * The adapter must be a YeastAdapter or this cast throws. pantryOnly is passed straight through
     * to the loader.
     */
    @Override
    public void applyPantryFilter(boolean pantryOnly) {
        MyApp.purchaseHelper.loadYeasts((YeastAdapter) this.adapter, pantryOnly);
    }
}
