/*
 * Robolectric tests cover the reference screen of five ingredient kinds (grain, hop, yeast, other,
 * water), each a ViewPager2 page with a list, search view, pantry checkbox and add button, plus
 * one edit dialog form per kind. Tests reach the screen through the main activity's button, select
 * a tab, open a form by add or row click, change its fields, press its buttons, and check both the
 * adapter and the matching table in MyApp.purchaseHelper.db. Tab index, TABLES and form() share
 * one order, so index t means the same kind everywhere. Tests without importPresets start from
 * empty tables, which their row counts depend on.
 */
package dev.bradavio.brewersbook.ref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import app.database.DataImporter;
import app.dialog.DeleteConfirmDialog;
import app.ingredient.dialog.ItemDialog;
import app.ingredient.dialog.RefViewHolder;
import app.model.Adjunct;
import app.model.Hop;
import app.model.Ingredient;
import app.model.Malt;
import app.model.WaterProfile;
import app.model.Yeast;
import app.options.PantryDate;
import app.pantry.PantryItem;
import dev.bradavio.brewersbook.AppTestRunner;
import dev.bradavio.brewersbook.MainActivity;
import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;

@RunWith(AppTestRunner.class)
public class RefActivityTest {
    /**
     * Table names in tab order; index t here, the tab t and form(ref, t) must refer to the same
     * kind.
     */
    private static final String[] TABLES = {"grain", "hop", "yeast", "other", "water"};

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fills all five tables with the bundled presets; tests needing more than one row per kind
     * call this before opening the screen.
     */
    static void importPresets() {
        DataImporter importer = new DataImporter();
        importer.importGrains();
        importer.importHops();
        importer.importYeasts();
        importer.importOthers();
        importer.importWaters();
    }

    /**
     * Going through MainActivity's ref button yields the intent the app really sends, and
     * RefActivity is built from that intent.
     */
    static RefActivity openRef() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onClickButtonRef(null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(RefActivity.class, intent).setup().get();
    }

    /**
     * ViewPager2 keeps its pages in an internal RecyclerView as child 0, so the page holder is
     * found there by tab position after the selected tab is laid out.
     */
    static RefViewHolder page(RefActivity ref, int tab) {
        ref.tabLayout.getTabAt(tab).select();
        idle();
        RecyclerView pages = (RecyclerView) ((ViewPager2) ref.findViewById(R.id.RefViewPage)).getChildAt(0);
        return (RefViewHolder) pages.findViewHolderForAdapterPosition(tab);
    }

    static View row(RefViewHolder page, int pos) {
        page.recyclerView.scrollToPosition(pos);
        idle();
        return page.recyclerView.findViewHolderForAdapterPosition(pos).itemView;
    }

    static ItemDialog form(RefActivity ref, int tab) {
        // The array follows TABLES order so one index picks the table and its form.
        return new ItemDialog[]{ref.grainForm, ref.hopForm, ref.yeastForm, ref.otherForm, ref.waterForm}[tab];
    }

    static void click(ItemDialog form, int id) {
        form.dialog.findViewById(id).performClick();
        idle();
    }

    /** Types into a field as the user does: focused, so the form's watchers react. */
    static void type(EditText edit, String text) {
        edit.requestFocus();
        edit.setText(text);
    }

    /**
     * A null where counts every row of the table; args fill the where's placeholders.
     */
    static long rows(String table, String where, String... args) {
        return DatabaseUtils.queryNumEntries(MyApp.purchaseHelper.db, table, where, args);
    }

    // The five kinds in their tabs, search, pantry-only filter
    @Test
    public void inventoryShowsFiveKindsWithSearchAndPantryFilter() {
        importPresets();
        // One item per kind, each named "Stocked" with mStorage 1, gives every table exactly one
        // pantry row and one row matching "stock".
        Ingredient[] stocked = {new Malt(), new Hop(), new Yeast(), new Adjunct(), new WaterProfile()};
        for (Ingredient item : stocked) {
            item.mName = "Stocked";
            item.mStorage = 1;
        }
        MyApp.purchaseHelper.db.insert("grain", null, MyApp.purchaseHelper.grainValues((Malt) stocked[0]));
        MyApp.purchaseHelper.db.insert("hop", null, MyApp.purchaseHelper.hopValues((Hop) stocked[1]));
        MyApp.purchaseHelper.db.insert("yeast", null, MyApp.purchaseHelper.yeastValues((Yeast) stocked[2]));
        MyApp.purchaseHelper.db.insert("other", null, MyApp.purchaseHelper.otherValues((Adjunct) stocked[3]));
        MyApp.purchaseHelper.db.insert("water", null, MyApp.purchaseHelper.waterValues((WaterProfile) stocked[4]));

        RefActivity ref = openRef();
        assertEquals(5, ref.tabLayout.getTabCount());
        for (int t = 0; t < 5; t++) {
            RefViewHolder page = page(ref, t);
            long all = rows(TABLES[t], null);
            // More than one row proves the presets loaded, so the pantry filter and search really
            // narrow the list down to the single stocked item.
            assertTrue(all > 1);
            assertEquals(all, page.adapter.items.size());
            assertTrue(page.recyclerView.getChildCount() > 0);

            page.searchView.setIconified(false);
            page.searchView.setQuery("stock", false);
            assertEquals(1, page.adapter.items.size());
            page.searchView.setQuery("", false);
            assertEquals(all, page.adapter.items.size());

            page.pantryCheckBox.performClick();
            idle();
            assertEquals(1, page.adapter.items.size());
            assertEquals("Stocked", ((Ingredient) page.adapter.items.get(0)).mName);
            page.pantryCheckBox.performClick();
            idle();
            assertEquals(all, page.adapter.items.size());
        }
    }

    // Add, edit, copy and delete an item of each kind; the table rows follow
    @Test
    public void addEditCopyDeleteEachKind() {
        RefActivity ref = openRef();
        for (int t = 0; t < 5; t++) {
            String table = TABLES[t];
            RefViewHolder page = page(ref, t);
            ItemDialog form = form(ref, t);

            page.addButton.performClick();
            idle();
            form.nameEdit.setText("New " + t);
            click(form, R.id.buttonSave);
            // The tables start empty, so the new item is the last and only one; pos is 0 on each
            // tab.
            assertEquals(1, rows(table, "name=?", "New " + t));
            int pos = page.adapter.items.size() - 1;

            row(page, pos).performClick();
            idle();
            assertEquals("New " + t, form.nameEdit.getText().toString());
            form.nameEdit.setText("Edited " + t);
            click(form, R.id.buttonSave);
            assertEquals(0, rows(table, "name=?", "New " + t));
            assertEquals(1, rows(table, "name=?", "Edited " + t));

            row(page, pos).performClick();
            idle();
            // Copy turns the open form into a new entry: saving keeps the edited row and adds a
            // second one, giving pos + 2 items.
            click(form, R.id.buttonCopy);
            form.nameEdit.setText("Copy " + t);
            click(form, R.id.buttonSave);
            assertEquals(1, rows(table, "name=?", "Edited " + t));
            assertEquals(1, rows(table, "name=?", "Copy " + t));
            assertEquals(pos + 2, page.adapter.items.size());

            row(page, pos).performLongClick();
            idle();
            DeleteConfirmDialog.getInstance().dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(0, rows(table, "name=?", "Edited " + t));
            // After deleting the edited item only the copy is left, in the table and in the
            // adapter.
            assertEquals(1, rows(table, null));
            assertEquals(1, page.adapter.items.size());
        }
    }

    // Each form's own calculations
    @Test
    public void formsComputeColourExtractTemperaturesAndIonBalance() {
        RefActivity ref = openRef();
        RefViewHolder page = page(ref, 0);
        page.addButton.performClick();
        idle();
        app.grain.edit.GrainEditDialog grain = ref.grainForm;
        grain.nameEdit.setText("Crystal");
        // Lovibond 10 gives 12.8 SRM, and EBC follows as SRM × 1.97: 12.8 × 1.97 = 25.2; typing
        // 39.4 EBC gives 39.4 / 1.97 = 20.0 SRM.
        type(grain.colorLEdit, "10");
        assertEquals("12.8", grain.colorSrmEdit.getText().toString());
        assertEquals("25.2", grain.colorEbcEdit.getText().toString());
        type(grain.colorEbcEdit, "39.4");
        assertEquals("20.0", grain.colorSrmEdit.getText().toString());
        assertEquals("15.3", grain.colorLEdit.getText().toString());
        type(grain.extractEdit, "80");
        // Extract and ppg convert by one ratio: 36.8 / 80 and 23 / 50 are both 0.46, so typing
        // either field rewrites the other.
        assertEquals("36.8", grain.ppgEdit.getText().toString());
        type(grain.ppgEdit, "23");
        assertEquals("50", grain.extractEdit.getText().toString());
        click(grain, R.id.buttonSave);
        try (Cursor c = MyApp.purchaseHelper.db.rawQuery("SELECT color_l, color_srm, color_ebc, extract, ppg FROM grain WHERE name='Crystal'", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(15.3, c.getDouble(0), 0.05);
            assertEquals(20.0, c.getDouble(1), 0.05);
            assertEquals(39.4, c.getDouble(2), 0.05);
            assertEquals(50.0, c.getDouble(3), 0.001);
            assertEquals(23.0, c.getDouble(4), 0.001);
        }

        // yeast temperatures: shown in the user's unit (°C here), stored in °F
        page = page(ref, 2);
        page.addButton.performClick();
        idle();
        app.ui.yeast.YeastFormPage yeast = ref.yeastForm;
        assertEquals("°C", yeast.textTemp1.getText().toString());
        yeast.nameEdit.setText("Lager yeast");
        yeast.editTempMin.setText("10");
        yeast.editTempMax.setText("20");
        click(yeast, R.id.buttonSave);
        // The form's °C entries are stored in °F: 10 °C is 50 °F and 20 °C is 68 °F.
        assertEquals(1, rows("yeast", "temp_min=50 AND temp_max=68"));
        MyApp.defaultPrefs.edit().putString(ref.getString(R.string.PREF_TEMP), "1").commit();
        // The preference is read when the screen is created, so a fresh RefActivity is needed for
        // the form to show °F.
        ref = openRef();
        row(page(ref, 2), 0).performClick();
        idle();
        yeast = ref.yeastForm;
        assertEquals("°F", yeast.textTemp1.getText().toString());
        assertEquals("50", yeast.editTempMin.getText().toString());
        // Switched to °F, the form shows the stored values unchanged, 50 and 68.
        assertEquals("68", yeast.editTempMax.getText().toString());
        click(yeast, R.id.buttonCancel);

        // water: ion balance warning beyond 0.25 mEq/l, red for a cation excess
        page = page(ref, 4);
        page.addButton.performClick();
        idle();
        ui.ref.water.WaterEditFragment water = ref.waterForm;
        TextView balance = water.balanceText;
        type(water.caEdit, "40");
        assertEquals(View.VISIBLE, balance.getVisibility());
        // 40 mg/l calcium is 2.0 mEq/l with no anions entered, a cation excess beyond 0.25, so the
        // warning shows in red.
        assertTrue(balance.getText().toString().startsWith("+2.0 "));
        assertEquals(0xFFFF0000, balance.getCurrentTextColor());
        type(water.hco3Edit, "122");
        // 122 mg/l bicarbonate is 2.0 mEq/l of anions, balancing the calcium exactly and hiding
        // the warning.
        assertEquals(View.GONE, balance.getVisibility());
        type(water.so4Edit, "48");
        assertEquals(View.VISIBLE, balance.getVisibility());
        // 48 mg/l sulfate adds 1.0 mEq/l of anions, an anion excess, shown in blue.
        assertEquals(0xFF0000FF, balance.getCurrentTextColor());

        // Cancel and Copy leave the entry as it was saved
        water.nameEdit.setText("My tap");
        click(water, R.id.buttonSave);
        row(page, 0).performClick();
        idle();
        type(water.mgEdit, "99");
        click(water, R.id.buttonCancel);
        row(page, 0).performClick();
        idle();
        // Cancel discarded the typed 99 magnesium, so reopening shows the saved 0.
        assertEquals("0", water.mgEdit.getText().toString());
        click(water, R.id.buttonCopy);
        water.nameEdit.setText("Copy");
        type(water.caEdit, "80");
        click(water, R.id.buttonSave);
        row(page, 0).performClick();
        idle();
        assertEquals("40", water.caEdit.getText().toString());
        // Saving the copy with calcium 80 adds a new profile; the first row and the table still
        // hold "My tap" with 40.
        assertEquals(1, rows("water", "name='My tap' AND ca=40"));
    }

    // A stored water profile saved again keeps its uuid
    @Test
    public void aSavedWaterProfileKeepsItsUuid() {
        importPresets();
        RefActivity ref = openRef();
        RefViewHolder page = page(ref, 4);
        // The first adapter item's id picks the row whose uuid is compared before and after a save
        // with no edits.
        String query = "SELECT _uuid FROM water WHERE _id=" + ref.waterAdapter.items.get(0).mID;
        String uuid = DatabaseUtils.stringForQuery(MyApp.purchaseHelper.db, query, null);
        row(page, 0).performClick();
        idle();
        click(ref.waterForm, R.id.buttonSave);
        assertEquals(uuid, DatabaseUtils.stringForQuery(MyApp.purchaseHelper.db, query, null));
    }

    // An item's pantry data, then shown on the main screen's pantry list
    @Test
    public void pantryDataOfAnItemShowsOnTheMainScreen() {
        RefActivity ref = openRef();
        RefViewHolder page = page(ref, 1);
        page.addButton.performClick();
        idle();
        ItemDialog hop = ref.hopForm;
        hop.nameEdit.setText("Saaz stock");
        assertEquals(View.GONE, hop.pantryData.getVisibility());
        click(hop, R.id.checkBoxDialogPantry);
        assertEquals(View.VISIBLE, hop.pantryData.getVisibility());
        hop.restEdit.setText("250");
        click(hop, R.id.textPantryDate);
        // Clicking the date label switches the date type to EXP, which the table stores as
        // pantry_date_type 1.
        assertEquals(PantryDate.EXP.toString(), hop.pantryDateView.getText().toString());
        click(hop, R.id.editTextProdDate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2031, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        click(hop, R.id.buttonSave);

        Calendar date = Calendar.getInstance();
        // prodDate is in seconds, hence the factor 1000 for Calendar's milliseconds.
        date.setTimeInMillis(hop.prodDate * 1000);
        assertEquals(2031, date.get(Calendar.YEAR));
        assertEquals(20, date.get(Calendar.DAY_OF_MONTH));
        assertEquals(1, rows("hop", "name='Saaz stock' AND pantry=1 AND rest=250 AND pantry_date_type=1 AND pantry_date=?",
                Long.toString(hop.prodDate)));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A fresh MainActivity reads the pantry from the table, so the hop saved above is its only
        // pantry item.
        assertEquals(1, main.pantryAdapter.items.size());
        PantryItem item = (PantryItem) main.pantryAdapter.items.get(0);
        assertEquals("Saaz stock", item.mName);
        assertEquals(hop.prodDate, item.mPantryDate);
        idle();
        View shown = main.pantryList.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(((TextView) shown.findViewById(R.id.textRest)).getText().toString().endsWith(": 250"));
        assertTrue(((TextView) shown.findViewById(R.id.textProdDate)).getText().toString().startsWith(PantryDate.EXP + ": "));
    }

    // An item added during a search stays when the search is cleared, and the search finds it
    @Test
    public void itemAddedDuringSearchStaysAndIsFound() {
        importPresets();
        RefActivity ref = openRef();
        RefViewHolder page = page(ref, 1);
        int all = page.adapter.items.size();
        page.searchView.setIconified(false);
        page.searchView.setQuery("saaz", false);
        page.addButton.performClick();
        idle();
        ref.hopForm.nameEdit.setText("Mosaic");
        click(ref.hopForm, R.id.buttonSave);
        page.searchView.setQuery("", false);
        // Saving while "saaz" filters the list must still add the item to the full list, raising
        // it by one when the query is cleared.
        assertEquals(all + 1, page.adapter.items.size());
        page.searchView.setQuery("mosa", false);
        assertEquals(1, page.adapter.items.size());
    }

    // The hop harvest-date picker opens at the harvest date, not the pantry date
    @Test
    public void harvestDatePickerOpensAtTheHarvestDate() {
        Calendar harvest = Calendar.getInstance();
        harvest.set(2020, Calendar.SEPTEMBER, 7);
        Hop hop = new Hop();
        hop.mName = "Old hop";
        hop.mHarvestDate = harvest.getTimeInMillis() / 1000;
        // The pantry date is set 400 days after harvest, more than a year, so a picker opened at
        // the pantry date would show another year.
        hop.mPantryDate = hop.mHarvestDate + 400L * 24 * 3600;
        MyApp.purchaseHelper.db.insert("hop", null, MyApp.purchaseHelper.hopValues(hop));
        RefActivity ref = openRef();
        row(page(ref, 1), 0).performClick();
        idle();
        click(ref.hopForm, R.id.editHarvestDate);
        DatePicker picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        assertEquals(2020, picker.getYear());
        assertEquals(Calendar.SEPTEMBER, picker.getMonth());
        assertEquals(7, picker.getDayOfMonth());
    }

    // Form rules: grain presets, caps, floor and category; one dialog at a time; cancel writes nothing;
    // yeast temperatures in °F stored as entered; the hop ageing calculator is recipe-only
    @Test
    public void formRules() {
        RefActivity ref = openRef();
        RefViewHolder page = page(ref, 0);
        page.addButton.performClick();
        idle();
        AlertDialog shown = ref.grainDialog;
        page.addButton.performClick();
        idle();
        // A second press of add while the form is open leaves the same dialog object, so only one
        // dialog is shown.
        assertTrue(shown == ref.grainDialog);
        app.grain.edit.GrainEditDialog grain = ref.grainForm;
        assertEquals(View.VISIBLE, grain.categoryGroup.getVisibility());
        grain.typeSpinner.setSelection(app.grain.GrainType.DE.getPos());
        idle();
        // Choosing the DE type fills in extract 98 and ppg 43.28; switching to LE keeps extract at
        // 98.
        assertEquals("98", grain.extractEdit.getText().toString());
        assertEquals("43.28", grain.ppgEdit.getText().toString());
        grain.typeSpinner.setSelection(app.grain.GrainType.LE.getPos());
        idle();
        assertEquals("98", grain.extractEdit.getText().toString());
        type(grain.moistureEdit, "150");
        // Moisture above 100 is capped at 100.
        assertEquals("100", grain.moistureEdit.getText().toString());
        type(grain.colorLEdit, "0.5");
        // Lovibond 0.5 gives 0.0 SRM, not a negative value.
        assertEquals("0.0", grain.colorSrmEdit.getText().toString());
        grain.nameEdit.setText("Cancelled");
        click(grain, R.id.buttonCancel);
        assertFalse(shown.isShowing());
        // Cancel closed the dialog without writing a row, so the grain table stays empty.
        assertEquals(0, rows("grain", null));
        grain.nameEdit.setText("Dry extract");
        page.addButton.performClick();
        idle();
        grain.typeSpinner.setSelection(app.grain.GrainType.DE.getPos());
        idle();
        click(grain, R.id.buttonSave);
        row(page, 0).performClick();
        idle();
        // For a saved DE grain the category group is hidden, while a new grain showed it.
        assertEquals(View.GONE, grain.categoryGroup.getVisibility());
        click(grain, R.id.buttonCancel);

        MyApp.defaultPrefs.edit().putString(ref.getString(R.string.PREF_TEMP), "1").commit();
        ref = openRef();
        page = page(ref, 2);
        page.addButton.performClick();
        idle();
        ref.yeastForm.editTempMin.setText("50");
        ref.yeastForm.editTempMax.setText("68");
        click(ref.yeastForm, R.id.buttonSave);
        // With °F chosen, the temperatures are stored as entered, 50 and 68, with no conversion.
        assertEquals(1, rows("yeast", "temp_min=50 AND temp_max=68"));

        page(ref, 1).addButton.performClick();
        idle();
        assertEquals(View.VISIBLE, ref.hopForm.dialog.findViewById(R.id.groupType).getVisibility());
        // The hop form on this screen shows the type group but hides the aged group, which belongs
        // to the recipe form only.
        assertEquals(View.GONE, ref.hopForm.dialog.findViewById(R.id.groupAged).getVisibility());
    }
}
