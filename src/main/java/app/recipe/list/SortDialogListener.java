package app.recipe.list;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import app.options.SortOrder;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.recipe_list.RecipeListActivity;

/**
 * Defines a listener of the sort dialog.
 */
public class SortDialogListener implements DialogInterface.OnClickListener {

    public final RecipeListActivity activity;

    public SortDialogListener(RecipeListActivity activity) {
        this.activity = activity;
    }

    /**
     * OnClick listener for the dialog window. The dialog items define the order to sort.
     *
     * @param dialog - the dialog window
     * @param which  - selected item index
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the index of the chosen dialog item. The order is kept in MyApp.netSortOrder and
        // also stored by its id, so it outlasts a restart. The list is refreshed only after the
        // new order is set.
        MyApp.netSortOrder = SortOrder.fromPos(which);
        // store configuration settings
        final SharedPreferences.Editor edit = MyApp.defaultPrefs.edit();
        edit.putInt("PREF_RECIPES_NET_SORT", MyApp.netSortOrder.getId());
        edit.apply();
        activity.refreshList();
        dialog.dismiss();
    }
}
