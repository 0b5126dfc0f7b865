/*
 * Tests recipe backups under Robolectric. The tests drive RecipeListActivity's export and import
 * menu items, answer its file picker with a local file, then check the database and the list. Each
 * test waits for the activity's background task by pumping the main looper until the task reports
 * FINISHED. Other tests cut a backup in half to check the failed-import snackbar, and import an
 * export of the BATCHES catalog, which must give null.
 */
package app.backup.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import app.options.CatalogType;
import dev.bradavio.brewersbook.AppTestRunner;
import dev.bradavio.brewersbook.CloudSteps;
import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;
import dev.bradavio.brewersbook.recipe.Recipe;
import dev.bradavio.brewersbook.recipe_list.RecipeListActivity;

@RunWith(AppTestRunner.class)
public class RecipeBackupTest {

    /**
     * Polls up to 500 times with 10 ms sleeps, about five seconds, idling the main looper each
     * round so the task's posted callbacks can run. The final idle runs whatever the task posted
     * as it finished. A timeout is not reported here, so the later assertions are what fail.
     */
    private static void finish(AsyncTask<?, ?, ?> task) throws InterruptedException {
        for (int i = 0; i < 500 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the list's file picker with the file. */
    private static void answer(RecipeListActivity list, File file) {
        // Consumes the next activity started for result, so each call must come right after the
        // menu action that opened the picker.
        Intent picker = shadowOf(list).getNextStartedActivityForResult().intent;
        shadowOf(list).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void exportsRecipesToAFileAndImportsThemBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The bundled recipe (exported first) gets water data, a second recipe none.
        Recipe water = new Recipe(null, 1);
        water.waterCalc = true;
        // This 55 is the value read back later as w.ca for the first recipe.
        water.waterProfile.CaT = 55;
        MyApp.purchaseHelper.saveRecipe(water, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(),
                new ArrayList<>(), new ArrayList<>(), null);
        Recipe plain = new Recipe(null, 1);
        // Setting recipeId to 0 and giving a distinct uuid yields a second stored recipe, which
        // the import count of 2 depends on.
        plain.recipeId = 0;
        plain.uuid = "plain";
        plain.data.name = "Plain";
        plain.waterCalc = false;
        MyApp.purchaseHelper.saveRecipe(plain, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(),
                new ArrayList<>(), new ArrayList<>(), null);

        RecipeListActivity list = Robolectric.buildActivity(RecipeListActivity.class).setup().get();
        // The PopupMenu only supplies a Menu object, so the activity can inflate its options into
        // it and its items can be passed straight to onOptionsItemSelected.
        PopupMenu popup = new PopupMenu(list, list.toolbar);
        list.onCreateOptionsMenu(popup.getMenu());
        File file = new File(app.getFilesDir(), "backup.jblb");
        list.onOptionsItemSelected(popup.getMenu().findItem(R.id.menu_export_json));
        answer(list, file);
        finish(list.exportTask);
        // A GONE progress group shows that the activity hid its progress once the export finished.
        assertEquals(View.GONE, list.progressGroup.getVisibility());

        // With both tables emptied, any rows found afterwards can only have come from the backup
        // file.
        MyApp.purchaseHelper.db.delete("recipe", null, null);
        MyApp.purchaseHelper.db.delete("recipe_water", null, null);
        list.onOptionsItemSelected(popup.getMenu().findItem(R.id.menu_import_json));
        answer(list, file);
        finish(list.importTask);
        assertEquals(View.GONE, list.progressGroup.getVisibility());
        assertEquals(2, list.adapter.getItemCount());

        // LEFT JOIN keeps a recipe that has no water row, with ca NULL. ORDER BY name puts the
        // bundled American Pale Ale before Plain.
        Cursor c = MyApp.purchaseHelper.db.rawQuery("SELECT r.name, r.water_calc, w.ca FROM recipe r"
                + " LEFT JOIN recipe_water w ON w.id_recipe = r._id ORDER BY r.name", null);
        c.moveToNext();
        assertEquals("American Pale Ale", c.getString(0));
        assertEquals(1, c.getInt(1));
        assertEquals(55, c.getDouble(2), 0);
        c.moveToNext();
        assertEquals("Plain", c.getString(0));
        assertEquals(0, c.getInt(1));
        assertEquals(true, c.isNull(2));
        // No third row, so importing did not duplicate either recipe.
        assertEquals(false, c.moveToNext());
    }

    @Test
    public void aCutOffBackupIsReportedAsAFailedImport() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File file = new File(app.getFilesDir(), "cut.jblb");
        // Exports with a null catalog type and then keeps only the first half of the bytes, so the
        // import reads a truncated file.
        RecipeBackup.exportRecipes(Uri.fromFile(file), null);
        byte[] whole = Files.readAllBytes(file.toPath());
        Files.write(file.toPath(), Arrays.copyOf(whole, whole.length / 2));

        RecipeListActivity list = Robolectric.buildActivity(RecipeListActivity.class).setup().get();
        PopupMenu popup = new PopupMenu(list, list.toolbar);
        list.onCreateOptionsMenu(popup.getMenu());
        list.onOptionsItemSelected(popup.getMenu().findItem(R.id.menu_import_json));
        answer(list, file);
        finish(list.importTask);
        assertEquals(View.GONE, list.progressGroup.getVisibility());
        // The text must start with the ImportFailed string followed by a space, so a further
        // detail comes after it.
        assertTrue(CloudSteps.snackbar(list).startsWith(list.getString(R.string.ImportFailed) + " "));
    }

    @Test
    public void anExportOfNoRecipesImports() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "empty.jblb");
        RecipeBackup.exportRecipes(Uri.fromFile(file), CatalogType.BATCHES);
        // Importing the empty export must return null rather than throw.
        assertNull(RecipeBackup.importRecipes(new FileInputStream(file), true));
    }
}
