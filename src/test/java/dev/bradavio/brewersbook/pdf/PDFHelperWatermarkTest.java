/*
 * Prints the first recipe to a PDF twice through the real screens and compares the text of the two
 * files: once in the billing state the test starts with, and once after a purchase has been handed
 * to the billing client. The print helper drives the whole path. It opens the list activity,
 * starts the recipe activity from the intent the list sent, selects the print menu item, and
 * answers the create-document request with a file. Both prints share the database and the static
 * state on MyApp, so the billing client must be swapped before the second print.
 */
package dev.bradavio.brewersbook.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.PopupMenu;

import dev.bradavio.brewersbook.AppTestRunner;
import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;
import dev.bradavio.brewersbook.bill.BillTest;
import dev.bradavio.brewersbook.recipe.RecipeActivity;
import dev.bradavio.brewersbook.recipe_list.RecipeListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The recipe PDF carries the app's watermark unless the purchase check passes. */
@RunWith(AppTestRunner.class)
public class PDFHelperWatermarkTest {

    /** Opens the list (which checks the purchase), the first recipe, and prints it. */
    private static String print(String name) throws Exception {
        RecipeListActivity list = Robolectric.buildActivity(RecipeListActivity.class).setup().get();
        // Runs the main looper's queued work so the list's start-up tasks have finished before a
        // recipe is opened.
        shadowOf(Looper.getMainLooper()).idle();
        list.openRecipe(0);
        // Building the recipe screen from the exact intent the list started gives it the same
        // extras the app passes.
        RecipeActivity recipe = Robolectric.buildActivity(RecipeActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup is never shown; it only supplies a Menu to inflate into, so the real print
        // item can be passed to onOptionsItemSelected.
        PopupMenu popup = new PopupMenu(recipe, null);
        recipe.getMenuInflater().inflate(R.menu.recipe_menu, popup.getMenu());
        recipe.onOptionsItemSelected(popup.getMenu().findItem(R.id.menu_print));
        Intent create = shadowOf(recipe).getNextStartedActivityForResult().intent;
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // Answering with a file URI in the app's files directory makes the PDF land where the test
        // can read it back.
        shadowOf(recipe).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(Looper.getMainLooper()).idle();
        // ISO-8859-1 maps every byte to one char, so literal strings can be searched in the raw
        // PDF bytes.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void theWatermarkIsDrawnOnlyWhileUnpaid() throws Exception {
        // PDF content streams write literal text inside parentheses, so this matches the site only
        // as drawn text.
        String site = "(" + RuntimeEnvironment.getApplication().getString(R.string.app_site) + ")";
        String unpaid = print("unpaid.pdf");
        assertTrue(MyApp.hasPendingSync);
        assertTrue(unpaid.contains("(American Pale Ale)") && unpaid.contains(site));

        // A purchase that only this test makes, in a connected store.
        BillTest.StoreDouble store = new BillTest.StoreDouble();
        store.purchases.add(BillTest.purchase("full_ver_1", "w1", 0, true, System.currentTimeMillis()));
        // The list opened by the next print asks this store, which holds the purchase;
        // hasPendingSync is then expected to be false.
        MyApp.bill.billingClient = store;
        String paid = print("paid.pdf");
        assertEquals(false, MyApp.hasPendingSync);
        assertTrue(paid.contains("(American Pale Ale)") && !paid.contains(site));
    }
}
