/*
 * Robolectric tests for the five reference pickers. Each picker is opened as a screen of its own,
 * its RecyclerView is read through adapter counts and view holders, and the result it sets on
 * finishing is checked. Rows go straight into MyApp.purchaseHelper.db, and preferences into
 * MyApp.defaultPrefs, before a picker opens, since the picker reads them as it starts.
 */
package dev.bradavio.brewersbook.ref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.model.Adjunct;
import app.model.Hop;
import app.model.Malt;
import app.model.WaterProfile;
import app.model.Yeast;
import app.options.UnitSystem;
import dev.bradavio.brewersbook.AppTestRunner;
import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;
import dev.bradavio.brewersbook.ref.grain.RefGrainSelectActivity;
import dev.bradavio.brewersbook.ref.hop.RefHopSelectActivity;
import dev.bradavio.brewersbook.ref.other.RefOtherSelectActivity;
import dev.bradavio.brewersbook.ref.water.RefWaterSelectActivity;
import dev.bradavio.brewersbook.ref.yeast.RefYeastSelectActivity;

@RunWith(AppTestRunner.class)
public class RefSelectActivityTest {

    /**
     * Builds the picker with an explicit intent and no extras and runs it through setup() to the
     * resumed state. It then drains the main looper so that work posted while starting, such as
     * filling the list, is done before the caller asserts.
     */
    private static Activity open(Class<? extends Activity> picker) {
        // as RecipeActivity.onSelect starts it
        Activity activity = Robolectric.buildActivity(picker, new Intent(RuntimeEnvironment.getApplication(), picker)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Needs a row laid out at position 0: with an empty list the view holder is null and this
     * throws a NullPointerException.
     */
    private static void tapFirstRow(Activity picker) {
        RecyclerView list = picker.findViewById(R.id.RefListView);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    // Pickers: the list of a kind, its pantry filter, and a tap that returns the item
    @Test
    public void pickersReturnTheTappedItem() {
        RefActivityTest.importPresets();
        Malt malt = new Malt();
        Hop hop = new Hop();
        Yeast yeast = new Yeast();
        Adjunct other = new Adjunct();
        WaterProfile water = new WaterProfile();
        // These arrays are in the same order as pickers below, so index k names one kind's table,
        // stocked item and picker.
        String[] tables = {"grain", "hop", "yeast", "other", "water"};
        app.model.Ingredient[] stocked = {malt, hop, yeast, other, water};
        // Only these five items get mStorage set. The pantry check below expects exactly one row
        // per kind, so every preset row must count as not stocked.
        for (app.model.Ingredient item : stocked) {
            item.mName = "Stocked";
            item.mStorage = 1;
        }
        MyApp.purchaseHelper.db.insert("grain", null, MyApp.purchaseHelper.grainValues(malt));
        MyApp.purchaseHelper.db.insert("hop", null, MyApp.purchaseHelper.hopValues(hop));
        MyApp.purchaseHelper.db.insert("yeast", null, MyApp.purchaseHelper.yeastValues(yeast));
        MyApp.purchaseHelper.db.insert("other", null, MyApp.purchaseHelper.otherValues(other));
        water.Ca = 42;
        MyApp.purchaseHelper.db.insert("water", null, MyApp.purchaseHelper.waterValues(water));

        Class<?>[] pickers = {RefGrainSelectActivity.class, RefHopSelectActivity.class, RefYeastSelectActivity.class,
                RefOtherSelectActivity.class, RefWaterSelectActivity.class};
        for (int k = 0; k < 5; k++) {
            @SuppressWarnings("unchecked")
            Activity picker = open((Class<? extends Activity>) pickers[k]);
            RecyclerView list = picker.findViewById(R.id.RefListView);
            // Before the pantry box is ticked, the list shows every row of the kind's table,
            // presets and the stocked item alike.
            assertEquals(DatabaseUtils.queryNumEntries(MyApp.purchaseHelper.db, tables[k]), list.getAdapter().getItemCount());
            ((CheckBox) picker.findViewById(R.id.checkBoxPantry)).performClick();
            // Idling lets any work posted by the checkbox click finish before the count is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, list.getAdapter().getItemCount());
            tapFirstRow(picker);
            assertTrue(picker.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
            Intent result = shadowOf(picker).getResultIntent();
            assertEquals("Stocked", result.getStringExtra("name"));
            // The uuid extra is compared for grain, hop, yeast and other only; for water (k 4)
            // only the name is checked.
            if (k < 4) assertEquals(stocked[k].mUUID, result.getStringExtra("uuid"));
        }
    }

    // The grain picker shows and returns colours in the unit set, even when it is the first screen to read it
    @Test
    public void grainPickerUsesTheColourUnitSet() {
        Malt malt = new Malt();
        malt.mName = "Munich";
        malt.mColorL = 10;
        malt.mColorSRM = 12.8;
        malt.mColorEBC = 25.2;
        MyApp.purchaseHelper.db.insert("grain", null, MyApp.purchaseHelper.grainValues(malt));
        // commit writes at once, so the value is stored before open starts the picker. With "2",
        // the row shows the EBC colour, as the assertion below expects.
        MyApp.defaultPrefs.edit().putString(MyApp.appContext.getString(R.string.PREF_GRAIN_COLOR), "2").commit();

        Activity picker = open(RefGrainSelectActivity.class);
        RecyclerView list = picker.findViewById(R.id.RefListView);
        TextView colour = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textRefGrainColor);
        // The test takes the Munich row to be at position 0, and no presets are imported here.
        assertEquals(UnitSystem.toOneDecimalString(25.2), colour.getText().toString());
        tapFirstRow(picker);
        Intent result = shadowOf(picker).getResultIntent();
        // The result carries all three colour scales whatever unit is shown, and a delta of 0
        // makes each comparison exact.
        assertEquals(10, result.getDoubleExtra("colorL", 0), 0);
        assertEquals(12.8, result.getDoubleExtra("colorSRM", 0), 0);
        assertEquals(25.2, result.getDoubleExtra("colorEBC", 0), 0);
    }
}
