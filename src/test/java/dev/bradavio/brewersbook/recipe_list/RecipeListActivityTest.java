/*
 * Robolectric tests drive the local recipe list screen through its real lifecycle, menu and
 * RecyclerView rows, and check the adapter and the recipe table agree. The static helpers share
 * one order: start() builds and resumes the activity and drains the main looper, menu() inflates
 * the options menu, and only then are rows or the search view touched. Seeded rows are written
 * straight through MyApp.purchaseHelper before or after start(), so each test controls whether the
 * list sees them at creation or only after a reload.
 */
package dev.bradavio.brewersbook.recipe_list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;

import app.dialog.DeleteConfirmDialog;
import app.options.CatalogType;
import dev.bradavio.brewersbook.AppTestRunner;
import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;
import dev.bradavio.brewersbook.recipe.Recipe;
import dev.bradavio.brewersbook.recipe.RecipeActivity;

@RunWith(AppTestRunner.class)
public class RecipeListActivityTest {

    /**
     * Runs every task queued on the main looper, so posted adapter updates and layout passes
     * finish before the next assertion reads views.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup() drives the activity through create, start, resume and visible; the idle afterwards
     * lets the first list load and layout complete.
     */
    private static RecipeListActivity start() {
        RecipeListActivity list = Robolectric.buildActivity(RecipeListActivity.class).setup().get();
        idle();
        return list;
    }

    /**
     * The activity's options menu is not reachable from a test, so a PopupMenu supplies a Menu for
     * onCreateOptionsMenu to fill; tests call this before using list.searchView.
     */
    private static Menu menu(RecipeListActivity list) {
        PopupMenu popup = new PopupMenu(list, list.toolbar);
        list.onCreateOptionsMenu(popup.getMenu());
        return popup.getMenu();
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row not yet laid out, so callers must
     * have idled after any list change.
     */
    private static View row(RecipeListActivity list, int position) {
        RecyclerView rows = list.findViewById(R.id.RecipesList);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.textRecipeListName)).getText().toString();
    }

    /** A copy of the bundled recipe under another name, catalog and number. */
    private static void addRecipe(String name, String style, CatalogType catalog, int num) {
        Recipe recipe = new Recipe(null, 1);
        recipe.recipeId = 0;
        recipe.uuid = name;
        recipe.data.name = name;
        recipe.data.styleName = style;
        recipe.data.num = num;
        recipe.category = catalog;
        MyApp.purchaseHelper.saveRecipe(recipe, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(),
                new ArrayList<>(), new ArrayList<>(), null);
    }

    @Test
    public void browsesCreatesOpensFavouritesAndDeletesRecipes() {
        RecipeListActivity list = start();
        assertEquals(list.getString(R.string.Recipes), list.toolbar.getTitle().toString());
        Menu menu = menu(list);
        // One row at start is the bundled recipe; switching to batches empties the list because
        // that recipe is in the recipes catalog.
        assertEquals(1, list.adapter.getItemCount());
        list.onOptionsItemSelected(menu.findItem(R.id.menu_batches));
        assertEquals(0, list.adapter.getItemCount());
        list.onOptionsItemSelected(menu.findItem(R.id.menu_recipes));
        idle();
        assertEquals("American Pale Ale", name(row(list, 0)));

        list.addButton.performClick();
        Intent created = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(RecipeActivity.class.getName(), created.getComponent().getClassName());
        // An ID of 0 opens the recipe screen for a new recipe, unlike the row click below, which
        // sends the stored id 1 and the catalog.
        assertEquals(0, created.getIntExtra("ID", -1));

        row(list, 0).performClick();
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(1, open.getIntExtra("ID", 0));
        assertEquals(CatalogType.RECIPES.getId(), open.getIntExtra("catalog", -1));
        // What the recipe screen writes (its star and a rename) and answers on closing
        MyApp.purchaseHelper.db.execSQL("UPDATE recipe SET fav=1, name=? WHERE _id=1", new Object[]{"Renamed"});
        // The result carries udateList=false and id=1; the star and new name below must still
        // appear, read back from the table for that one row.
        shadowOf(list).receiveResult(open, Activity.RESULT_OK,
                new Intent().putExtra("udateList", false).putExtra("id", 1));
        idle();
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.imageFav).getVisibility());
        assertEquals("Renamed", name(row(list, 0)));

        row(list, 0).performLongClick();
        // Confirming the dialog removes both the adapter row and the table row, leaving zero of
        // each.
        DeleteConfirmDialog.getInstance().dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, list.adapter.getItemCount());
        assertEquals(0, DatabaseUtils.queryNumEntries(MyApp.purchaseHelper.db, "recipe"));
    }

    /** A pull on a local list reloads it and ends the refreshing spinner. */
    @Test
    public void pullToRefreshReloadsTheListAndStopsTheSpinner() {
        RecipeListActivity list = start();
        menu(list);
        // The recipe is saved after the list has loaded, so only the reload done by onRefresh can
        // raise the count to two.
        addRecipe("Dry Stout", "Irish Stout", CatalogType.RECIPES, 0);
        list.refreshLayout.setRefreshing(true);
        list.onRefresh();
        idle();
        assertFalse(list.refreshLayout.isRefreshing());
        assertEquals(2, list.adapter.getItemCount());
    }

    @Test
    public void searchMatchesNameOrStyleAndClearingRestoresTheList() {
        addRecipe("Dry Stout", "Irish Stout", CatalogType.RECIPES, 0);
        RecipeListActivity list = start();
        menu(list);
        list.searchView.setIconified(false);
        // "IRISH" appears only in the copy's style, not in either name, so the match covers style
        // and ignores case; "pale" then matches by name.
        list.searchView.setQuery("IRISH", false);
        assertEquals(1, list.adapter.getItemCount());
        assertEquals("Dry Stout", list.adapter.recipes.get(0).mName);
        list.searchView.setQuery("pale", false);
        assertEquals("American Pale Ale", list.adapter.recipes.get(0).mName);
        list.searchView.setQuery("", false);
        assertEquals(2, list.adapter.getItemCount());
    }

    @Test
    public void batchesListOnlyBatchesWithTheirNumberFavouritesFirst() {
        addRecipe("Batch A", "", CatalogType.BATCHES, 7);
        addRecipe("Batch B", "", CatalogType.BATCHES, 0);
        // Batch B is starred although saved second, so it must sort before Batch A; the bundled
        // recipe is excluded, giving two rows.
        MyApp.purchaseHelper.db.execSQL("UPDATE recipe SET fav=1 WHERE name=?", new Object[]{"Batch B"});
        RecipeListActivity list = start();
        Menu menu = menu(list);
        list.onOptionsItemSelected(menu.findItem(R.id.menu_batches));
        idle();
        assertEquals(list.getString(R.string.Batches), list.toolbar.getTitle().toString());
        assertFalse(menu.findItem(R.id.menu_import_beerXML).isVisible());
        assertTrue(menu.findItem(R.id.menu_export_json).isVisible());
        assertEquals(2, list.adapter.getItemCount());
        assertEquals("Batch B", name(row(list, 0)));
        // A batch number of 7 is shown as a "#7 " prefix, while Batch B's number 0 shows no
        // prefix.
        assertEquals("#7 Batch A", name(row(list, 1)));
    }
}
