/*
 * Labels a grain list view with the name of the color unit currently in use, and reloads the grain
 * list when the pantry filter changes. The label uses the same ordinal mapping as the grain row
 * binding: 1 is SRM, 2 is EBC and anything else is Lovibond.
 */
package app.grain.edit;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.ingredient.dialog.IngredientType;
import app.ingredient.dialog.RefListAdapter;
import app.ingredient.dialog.RefViewHolder;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;

/**
 * Holder for the grain catalog showing the current color unit
 */

public class GrainColorUnitHolder extends RefViewHolder {
    public final TextView unitLabel;

    public GrainColorUnitHolder(Context context, View v, RefListAdapter adapter) {
        super(context, v, adapter);
        type = IngredientType.GRAIN;
        unitLabel = v.findViewById(R.id.textColorUnit);
        // The label is set once, at construction, so changing MyApp.colorUnit later updates it
        // only in holders created after the change.
        switch (MyApp.colorUnit.ordinal()) {
            case 1:
                unitLabel.setText(MyApp.srmLabel);
                break;
            case 2:
                unitLabel.setText(MyApp.ebcLabel);
                break;
            default:
                unitLabel.setText(MyApp.lovibondLabel);
                break;
        }
    }

    @Override
    public void applyPantryFilter(boolean filterOn) {
        // The holder's adapter must be a GrainAdapter. purchaseHelper refills it with grains,
        // using filterOn to decide whether the pantry filter applies.
        GrainAdapter adapter = (GrainAdapter) this.adapter;
        MyApp.purchaseHelper.loadGrains(adapter, filterOn);
    }
}
