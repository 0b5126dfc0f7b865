/*
 * Drives MainActivity through its tabs, menu and back button under Robolectric. Each test checks
 * both the screen and the rows in MyApp.purchaseHelper's database. The helpers build menu items
 * without an action bar, read TextViews and count table rows. They also switch to the to-do tab
 * and type or delete to-do rows as a user does. Most steps idle the main looper afterwards so
 * posted list updates are in place before asserting. Pause followed by resume makes the activity
 * save its lists and load them again. AppTestRunner gives every test a fresh Application and
 * server state.
 */
package dev.bradavio.brewersbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.math.BigDecimal;

import app.database.DataImporter;
import app.dialog.DeleteConfirmDialog;
import app.dialog.HelpDialog;
import app.model.Adjunct;
import app.model.Hop;
import app.model.Ingredient;
import app.model.Malt;
import app.model.WaterProfile;
import app.model.Yeast;
import app.options.PantryDate;
import app.util.DateTimeUtils;
import dev.bradavio.brewersbook.bill.PaymentActivity;
import stubs.server.RecipeServer;

@RunWith(AppTestRunner.class)
public class MainActivityTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MenuItem menuItem(MainActivity main, int id) {
        // The PopupMenu is only a source of an empty Menu; inflating main_menu into it yields real
        // MenuItems to pass to onOptionsItemSelected without an action bar.
        PopupMenu popup = new PopupMenu(main, main.addButton);
        main.getMenuInflater().inflate(R.menu.main_menu, popup.getMenu());
        return popup.getMenu().findItem(id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static long count(String table, String where) {
        // A null where counts every row of the table.
        return DatabaseUtils.queryNumEntries(MyApp.purchaseHelper.db, table, where);
    }

    private static ActivityController<MainActivity> openTodo() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        ((TabLayout) c.get().findViewById(R.id.tabLayout)).getTabAt(1).select();
        return c;
    }

    /** Types into a to-do row as the user does: the field has the focus. */
    private static void type(MainActivity main, int row, String name) {
        EditText edit = main.todoList.getChildAt(row).findViewById(R.id.editTodo);
        // The order matters: the row's field holds the focus when its text changes, as when a user
        // edits it.
        edit.requestFocus();
        edit.setText(name);
    }

    private static void deleteRow(MainActivity main, int row) {
        // A long click on the row's field opens DeleteConfirmDialog, the positive button confirms,
        // and the idle lets the list drop the row.
        main.todoList.getChildAt(row).findViewById(R.id.editTodo).performLongClick();
        DeleteConfirmDialog.getInstance().dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void todoTaskIsAddedEditedTickedAndDeletedAcrossPauseAndResume() {
        ActivityController<MainActivity> c = openTodo();
        MainActivity main = c.get();
        main.addButton.performClick();
        idle();
        type(main, 0, "Order yeast");
        ((CheckBox) main.todoList.getChildAt(0).findViewById(R.id.checkTodo)).performClick();
        // Pause and resume make the activity save and reload, so the checks below see the task
        // after a save and load cycle, with its name and ticked box.
        c.pause().resume();
        idle();
        assertEquals(1, main.todoAdapter.items.size());
        assertEquals("Order yeast", text(main.todoList.getChildAt(0), R.id.editTodo));
        assertTrue(((CheckBox) main.todoList.getChildAt(0).findViewById(R.id.checkTodo)).isChecked());

        deleteRow(main, 0);
        // The row leaves the list as soon as the delete is confirmed, before any reload.
        assertEquals(0, main.todoList.getChildCount());
        c.pause().resume();
        idle();
        assertEquals(0, main.todoAdapter.items.size());
        assertEquals(0, count("todo_list", null));
    }

    /** The update snackbar's action on a device with no app for store links leaves the app running. */
    @Test
    public void updateActionWithNoStoreAppDoesNotCrash() {
        // The server is told to offer a newer release; checkActivities(true) makes starting an
        // activity with no matching handler throw, as on a device with no store app.
        RecipeServer.release("1.9.0", 86);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(menuItem(main, R.id.menu_checkUpdate));
        String release = String.format(main.getString(R.string.ReleaseAvalible), "1.9.0");
        // Waits for the snackbar whose text is the ReleaseAvalible format filled with that
        // release.
        CloudSteps.await(() -> release.equals(CloudSteps.snackbar(main)));
        main.findViewById(R.id.snackbar_action).performClick();
        // The action's click must not finish the activity even though starting the store link
        // fails.
        assertFalse(main.isFinishing());
    }

    @Test
    public void deletingOneTaskKeepsTheOthersAndBlankTasksAreNotKept() {
        ActivityController<MainActivity> c = openTodo();
        MainActivity main = c.get();
        // Three empty rows are added; only the first two get a name, the third stays blank.
        for (int i = 0; i < 3; i++) main.addButton.performClick();
        idle();
        type(main, 0, "Mill grain");
        type(main, 1, "Clean fermenter");
        deleteRow(main, 0);
        c.pause().resume();
        idle();
        // After deleting the first row and reloading, only the second task is left: the blank
        // third row is not kept.
        assertEquals(1, main.todoAdapter.items.size());
        assertEquals("Clean fermenter", main.todoAdapter.items.get(0).mName);
    }

    /**
     * Puts the ingredient in the pantry with mStorage 1 and the stock parsed from decimal text
     * into a BigDecimal, so values such as 2.5 keep their scale.
     */
    private static <T extends Ingredient> T stock(T item, String name, String rest) {
        item.mName = name;
        item.mStorage = 1;
        item.mRest = new BigDecimal(rest);
        return item;
    }

    @Test
    public void pantryListShowsTheItemsMarkedInThePantryWithStockAndDate() {
        Malt malt = stock(new Malt(), "Pilsner Malt", "2.5");
        // An expiry date type with a stored date in seconds; the row must show it through
        // DateTimeUtils.getLocalizedDate after the Expires on label.
        malt.mPantryDateType = PantryDate.EXP;
        malt.mPantryDate = 1767225600L;
        MyApp.purchaseHelper.db.insert("grain", null, MyApp.purchaseHelper.grainValues(malt));
        // A malt with only a name and no pantry settings, so the pantry list must leave it out.
        Malt notInPantry = new Malt();
        notInPantry.mName = "Munich Malt";
        MyApp.purchaseHelper.db.insert("grain", null, MyApp.purchaseHelper.grainValues(notInPantry));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals(1, main.pantryList.getChildCount());
        View row = main.pantryList.getChildAt(0);
        assertEquals("Pilsner Malt", text(row, R.id.textName));
        assertEquals("In stock: 2.5", text(row, R.id.textRest));
        assertEquals("Expires on: " + DateTimeUtils.getLocalizedDate(1767225600L), text(row, R.id.textProdDate));
    }

    @Test
    public void pantryListTakesEveryKindOfInventoryItem() {
        // One item for each inventory table; each *Values method turns the item into that table's
        // ContentValues.
        MyApp.purchaseHelper.db.insert("hop", null, MyApp.purchaseHelper.hopValues(stock(new Hop(), "Saaz", "100")));
        MyApp.purchaseHelper.db.insert("yeast", null, MyApp.purchaseHelper.yeastValues(stock(new Yeast(), "US-05", "2")));
        MyApp.purchaseHelper.db.insert("other", null, MyApp.purchaseHelper.otherValues(stock(new Adjunct(), "Irish moss", "10")));
        MyApp.purchaseHelper.db.insert("water", null, MyApp.purchaseHelper.waterValues(stock(new WaterProfile(), "Pilsen", "20")));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals(4, main.pantryList.getChildCount());
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < 4; i++) names.append(text(main.pantryList.getChildAt(i), R.id.textName)).append(';');
        // With no grain rows, the list runs hop, yeast, other, water, in the order the names are
        // asserted.
        assertEquals("Saaz;US-05;Irish moss;Pilsen;", names.toString());
        assertEquals("In stock: 10", text(main.pantryList.getChildAt(2), R.id.textRest));
        // The water row has no production date, so the placeholder is shown after the Made on
        // label.
        assertEquals("Made on: __-__-____", text(main.pantryList.getChildAt(3), R.id.textProdDate));
    }

    @Test
    public void backPressedTwiceExitsAndClosesTheDatabase() {
        // lastBackPressTime is static, so it is cleared before the first press; a value left over
        // from another test could make the first press count as the second.
        MainActivity.lastBackPressTime = 0;
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        main.onBackPressed();
        idle();
        // The first press only shows the exit snackbar and keeps the activity running.
        assertEquals(main.getString(R.string.PressOnceAgaintoexit), text(main.getWindow().getDecorView(), R.id.snackbar_text));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // Stopping the finishing activity closes the shared database.
        c.pause().stop();
        assertFalse(MyApp.purchaseHelper.db.isOpen());
    }

    @Test
    public void backPressesMoreThanTwoSecondsApartDoNotExitNorCloseTheDatabase() {
        MainActivity.lastBackPressTime = 0;
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        main.onBackPressed();
        // Moves the first press 2001 ms into the past, just beyond the two seconds named in the
        // test, so the second press is treated as a new first press.
        MainActivity.lastBackPressTime -= 2001;
        main.onBackPressed();
        assertFalse(main.isFinishing());
        c.pause().stop();
        // Stopping an activity that is not finishing leaves the database open.
        assertTrue(MyApp.purchaseHelper.db.isOpen());
    }

    @Test
    public void aboutShowsVersionAndTheUpgradeLinkAndHelpOpensTheManual() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(menuItem(main, R.id.menu_about));
        idle();
        AlertDialog about = HelpDialog.getInstance().dialog;
        assertTrue(about.isShowing());
        // Version and build texts of the about dialog must match the app's version name and code.
        assertEquals("1.8.3", text(about.getWindow().getDecorView(), R.id.textVersion));
        assertEquals("Build: 85", text(about.getWindow().getDecorView(), R.id.textBuild));
        assertEquals(View.VISIBLE, about.findViewById(R.id.groupUpToPRO).getVisibility());
        about.findViewById(R.id.textUpToPRO).performClick();
        // The upgrade link starts PaymentActivity through the application context, so its intent
        // comes from the application's shadow, while help below starts from the activity.
        Intent pay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        about.findViewById(R.id.button_OK).performClick();
        assertFalse(about.isShowing());

        main.onOptionsItemSelected(menuItem(main, R.id.menu_help));
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        // Help opens the manual address as an ACTION_VIEW intent.
        assertEquals("https://manual.example/help", help.getDataString());
    }

    @Test
    public void purchaseStatusBeforeTheAboutDialogOnlyShowsTheMessage() throws Exception {
        // HelpDialog keeps a static instance; clearing it by reflection recreates the state before
        // the about dialog was ever opened, which an earlier test may have left set.
        Field instance = HelpDialog.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no dialog instance, the purchase status must appear only as a snackbar.
        main.onPurchaseStatus("Purchase confirmed", 0);
        idle();
        assertEquals("Purchase confirmed", text(main.getWindow().getDecorView(), R.id.snackbar_text));
    }

    /**
     * Starts the preset import from the menu and waits for its AsyncTask for at most 200 rounds of
     * a 50 ms sleep plus a looper idle, about ten seconds; the progress group must show during the
     * import and be gone afterwards, or the last assert fails.
     */
    private static void runImport(MainActivity main) throws InterruptedException {
        main.onOptionsItemSelected(menuItem(main, R.id.menu_PrefDataInit));
        assertEquals(View.VISIBLE, main.progressGroup.getVisibility());
        for (int i = 0; i < 200 && DataImporter.getInstance().importTask.getStatus() != AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(View.GONE, main.progressGroup.getVisibility());
    }

    @Test
    public void presetsLoadFromTheMenuAndDeleteKeepsPantryRows() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        runImport(main);
        for (String table : new String[]{"grain", "hop", "yeast", "other", "water"}) {
            // Every inventory table must hold at least one preset row, marked _pref=1.
            assertTrue(table, count(table, "_pref=1") > 0);
        }
        ContentValues inPantry = new ContentValues();
        inPantry.put("pantry", 1);
        inPantry.put("rest", "3");
        // Moves one preset grain, found by its _uuid, into the pantry with a stock of 3.
        MyApp.purchaseHelper.db.update("grain", inPantry, "_uuid=?", new String[]{"p-grain-01"});

        // Deleting presets removes every preset row except the grain in the pantry, so exactly one
        // _pref=1 grain remains and the other tables are empty.
        main.onOptionsItemSelected(menuItem(main, R.id.menu_PrefDataDelete));
        assertEquals(1, count("grain", "_pref=1"));
        assertEquals(0, count("hop", null) + count("yeast", null) + count("other", null) + count("water", null));
    }

    @Test
    public void loadingPresetsAgainKeepsThePantryRowOnceWithItsStock() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        runImport(main);
        // Row count after the first import, compared after the second one.
        long grains = count("grain", null);
        ContentValues inPantry = new ContentValues();
        inPantry.put("pantry", 1);
        inPantry.put("rest", "3");
        MyApp.purchaseHelper.db.update("grain", inPantry, "_uuid=?", new String[]{"p-grain-01"});
        runImport(main);
        // The second import must not add a row for the grain that is in the pantry, so the grain
        // count stays the same.
        assertEquals(grains, count("grain", null));
        // After the reload the pantry list shows that grain once, with the stock set before the
        // second import.
        c.pause().resume();
        idle();
        assertEquals(1, main.pantryList.getChildCount());
        assertEquals("In stock: 3", text(main.pantryList.getChildAt(0), R.id.textRest));
    }
}
