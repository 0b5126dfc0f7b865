/*
 * Walks the free limits of the list screen in one test while billing reports the app as unpaid.
 * Recipes are saved straight through MyApp.purchaseHelper up to the third; then the refused
 * fourth, the + button and imports that show the upgrade snackbar, and the export count are
 * checked in turn. Every step builds on the database and the purchase helper state left by the one
 * before, so the order matters.
 */
package dev.bradavio.brewersbook.recipe_list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import dev.bradavio.brewersbook.AppTestRunner;
import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;
import dev.bradavio.brewersbook.bill.PaymentActivity;
import dev.bradavio.brewersbook.recipe.Recipe;
import dev.bradavio.brewersbook.recipe.RecipeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Unpaid (billing answers unpaid): at most three recipes, five exports. */
@RunWith(AppTestRunner.class)
public class RecipeListActivityFreeLimitTest {

    /**
     * Saves a new named recipe with empty lists through purchaseHelper, without the screen; the
     * test expects a positive id on success and -999 when the limit refuses it.
     */
    static long saveNew(Application app, String name) {
        Recipe recipe = new Recipe(app, 0);
        recipe.data.name = name;
        return MyApp.purchaseHelper.saveRecipe(recipe, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(),
                new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    @Test
    public void anUnpaidUserKeepsThreeRecipesAndFiveExports() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecipeListActivity list = Robolectric.buildActivity(RecipeListActivity.class).setup().get();
        idle();
        // Starting the list has already run the purchase check; the flag stays true here, as in
        // the unpaid print.
        assertTrue(MyApp.hasPendingSync);
        Menu menu = new PopupMenu(list, null).getMenu();
        list.getMenuInflater().inflate(R.menu.recipes_list_menu, menu);

        // The bundled recipe and two more fit; then the + button opens a new recipe still.
        assertTrue(saveNew(app, "second") > 0);
        // Below the limit, the + button still starts RecipeActivity.
        list.addButton.performClick();
        assertEquals(RecipeActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertTrue(saveNew(app, "third") > 0);

        // A fourth is refused, as is the + button and the imports, with the GetPRO snackbar.
        assertEquals(-999, saveNew(app, "fourth"));
        assertTrue(MyApp.purchaseHelper.hasRecipes());
        // (A snackbar that waits for another is held only weakly, so the first one is checked.)
        list.addButton.performClick();
        idle();
        TextView text = list.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        assertEquals(list.getString(R.string.FreeLicensExceeded), text.getText().toString());
        list.getWindow().getDecorView().findViewById(R.id.snackbar_action).performClick();
        // The payment screen is read from the application's shadow, not the list's.
        Intent pay = shadowOf(app).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        list.onOptionsItemSelected(menu.findItem(R.id.menu_import_json));
        list.onOptionsItemSelected(menu.findItem(R.id.menu_import_beerXML));
        idle();
        // While over the limit, neither import starts any activity.
        assertNull(shadowOf(list).getNextStartedActivity());

        // Five exports, counted in setting 1; the sixth is refused.
        for (int i = 1; i <= 5; i++) {
            list.onOptionsItemSelected(menu.findItem(R.id.menu_export_json));
            // Each call takes the next started activity off the queue, so the null after the sixth
            // export means nothing new was started.
            assertEquals(Intent.ACTION_CREATE_DOCUMENT, shadowOf(list).getNextStartedActivity().getAction());
        }
        list.onOptionsItemSelected(menu.findItem(R.id.menu_export_json));
        assertNull(shadowOf(list).getNextStartedActivity());
        // The refused sixth export is not counted, so the setting still reads 5.
        assertEquals("5", MyApp.purchaseHelper.getSetting(1));
    }
}
