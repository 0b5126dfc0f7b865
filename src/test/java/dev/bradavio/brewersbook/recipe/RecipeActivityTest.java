/*
 * Drives the recipe screen end to end under Robolectric. Each test builds RecipeActivity from an
 * intent carrying an ID and a catalog id, types into fields and dialogs, presses buttons and menu
 * items, and then reads the result views or the recipe's item lists. State that must persist goes
 * through the save menu item and is checked by opening the same id in a fresh activity, so it has
 * to come back from storage. Each action is followed by idling the main looper, so work and
 * dialogs posted by the screen have settled before anything is asserted. Some tests depend on a
 * recipe already stored under id 1.
 */
package dev.bradavio.brewersbook.recipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import app.database.DataImporter;
import app.grain.edit.GrainAdapter;
import app.options.CatalogType;
import app.options.mash.MashRest;
import app.options.water.AcidType;
import app.options.yeast.YeastForm;
import app.recipe.grain.GrainListAdapter;
import app.recipe.log.LogEntryDialog;
import app.recipe.log.LogListAdapter;
import app.recipe.notes.NotesTab;
import app.recipe.ui.RowTouchCallback;
import app.recipe.ui.carbon.CarbonationTab;
import app.recipe.yeast.YeastPitchPanel;
import recipe.ui.editor.WaterViewHolder;

import dev.bradavio.brewersbook.AppTestRunner;
import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;
import dev.bradavio.brewersbook.ref.grain.RefGrainSelectActivity;
import dev.bradavio.brewersbook.ref.water.RefWaterSelectActivity;

/** The recipe screen opened as the list opens it; values worked out by hand. */
@RunWith(AppTestRunner.class)
public class RecipeActivityTest {

    /**
     * Tests that start from scratch pass ID 0 and later reopen the id that saving produced; the
     * catalog is passed by its id, not by the enum.
     */
    private static RecipeActivity open(int id, CatalogType catalog) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecipeActivity.class);
        intent.putExtra("ID", id);
        intent.putExtra("catalog", catalog.getId());
        RecipeActivity a = Robolectric.buildActivity(RecipeActivity.class, intent).setup().get();
        idle();
        return a;
    }

    private static RecipeActivity open(int id) {
        return open(id, CatalogType.RECIPES);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into a field as a user does: the field has the focus. */
    private static void type(EditText edit, String text) {
        edit.requestFocus();
        edit.setText(text);
        // Idles so any work the text change posted has run before the next field is typed or a
        // value is read.
        idle();
    }

    private static void type(Dialog dialog, int id, String text) {
        type((EditText) dialog.findViewById(id), text);
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private static void menu(RecipeActivity a, int id) {
        // The toolbar is only an anchor; the popup is never shown and just yields MenuItems with
        // the real ids.
        PopupMenu popup = new PopupMenu(a, a.toolbar);
        popup.inflate(R.menu.recipe_menu);
        a.onOptionsItemSelected(popup.getMenu().findItem(id));
        idle();
    }

    /** OG, FG, ABV, IBU and colour as the result bar shows them. */
    private static String results(Activity a) {
        String s = "";
        // The order is fixed as OG, FG, ABV, IBU, colour, joined by spaces and trimmed, so callers
        // can compare whole strings or a prefix such as "OG: 13.06 ".
        for (int id : new int[]{R.id.textResultOG, R.id.textResultFG, R.id.textResultABV, R.id.textResultIBU, R.id.textResultColor}) {
            s += text((TextView) a.findViewById(id)) + " ";
        }
        return s.trim();
    }

    private static Dialog click(View button) {
        button.performClick();
        idle();
        // Returns the newest dialog Robolectric has recorded; if the click opened none, this is an
        // older dialog or null.
        return ShadowDialog.getLatestDialog();
    }

    private static void save(Dialog dialog) {
        dialog.findViewById(R.id.buttonSave).performClick();
        idle();
    }

    /** 5 kg of pale malt (80 % extract, 4 % moisture, 3 L) through the grain tab's dialog. */
    private static void addPaleMalt(RecipeActivity a) {
        Dialog grain = click(a.overviewPanel.addGrainButton);
        type(grain, R.id.editDialogName, "Pale malt");
        type(grain, R.id.editTextExtract, "80");
        type(grain, R.id.editMoisture, "4");
        type(grain, R.id.editColorL, "3");
        type(grain, R.id.editAmount, "5");
        save(grain);
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // RecyclerView creates view holders only during layout, so it is measured and laid out at
        // 1000 x 2000 px first; a position outside that area gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void newRecipeComputesSavesAndReopens() {
        RecipeActivity a = open(0);
        type(a.summaryFragment.recipeName, "Pale");
        type(a.summaryFragment.batchVolume, "23");
        // The style spinner is indexed by position in styleIds, so indexOf(2) selects the style
        // whose id is 2; the next assertion ties that id to its name.
        a.summaryFragment.spinnerStyle.setSelection(MyApp.styleDatabase.styleIds.indexOf(2));
        idle();
        assertEquals("American Wheat Beer", a.recipe.data.styleName);
        addPaleMalt(a);
        Dialog hop = click(a.hopsPanel.addHopButton);
        type(hop, R.id.editDialogName, "Centennial");
        type(hop, R.id.editDialogAlfa, "10");
        type(hop, R.id.editAmount, "30");
        ((Spinner) hop.findViewById(R.id.spinnerUsage)).setSelection(2);
        idle();
        type(hop, R.id.editTime, "60");
        save(hop);
        Dialog yeast = click(a.fermentationPanel.addYeastButton);
        type(yeast, R.id.editDialogName, "US-05");
        type(yeast, R.id.editAttenu, "75");
        save(yeast);

        // 5 kg * 80 % * 75 % * 96 % = 2.88 kg of extract in 23 L: 11.94 P (SG 1.048334); 88 % *
        // 75 % * 0.93 of it ferments; Tinseth 30.54 * 1.1 (pellets); Morey 4.8 SRM (RecipeTest)
        assertEquals("OG: 11.94 FG: 3.1 ABV: 4.7% IBU: 34 SRM: 4.8", results(a));
        // the style's 15-30 IBU marks the IBU red, its OG 1.040-1.055 not the OG
        assertEquals(a.getColor(R.color.red), ((TextView) a.findViewById(R.id.textResultIBU)).getCurrentTextColor());
        assertEquals(a.getColor(R.color.label), ((TextView) a.findViewById(R.id.textResultOG)).getCurrentTextColor());

        menu(a, R.id.menu_save);
        // Back after a save finishes the screen with RESULT_OK, a "udateList" flag and the saved
        // "id", which is used to reopen the recipe.
        a.onBackPressed();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertTrue(result.getBooleanExtra("udateList", false));
        // Equal results in the fresh activity show that every input behind all five values was
        // stored.
        RecipeActivity b = open(result.getIntExtra("id", 0));
        assertEquals("Pale", b.recipe.data.name);
        assertEquals("Pale", b.toolbar.getTitle().toString());
        assertEquals("American Wheat Beer", b.recipe.data.styleName);
        assertEquals(results(a), results(b));
    }

    @Test
    public void ingredientsFromInventoryEditReorderDelete() {
        // Loads the grain reference data, so the picker below lists the named malts.
        new DataImporter().importGrains();
        RecipeActivity a = open(0);
        for (String name : new String[]{"Pale Ale Malt", "Munich Malt Type I"}) {
            Dialog grain = click(a.overviewPanel.addGrainButton);
            // Add-from-reference starts the grain picker for a result. The test builds that picker
            // from the same intent, clicks the matching row, and passes the picker's result code
            // and intent back to the recipe as the framework would.
            grain.findViewById(R.id.buttonDialogAddFromRef).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
            RefGrainSelectActivity picker = Robolectric.buildActivity(RefGrainSelectActivity.class, pick.intent).setup().get();
            // The search runs past the end and throws if a name is missing, which fails the test.
            int position = 0;
            while (!((GrainAdapter.GrainItem) picker.adapter.items.get(position)).mName.equals(name)) position++;
            ((GrainAdapter.GrainViewHolder) row(picker.recyclerView, position)).rowLayout.performClick();
            shadowOf(a).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            idle();
            type(grain, R.id.editAmount, "4");
            save(grain);
        }

        // Row 1 is the Munich malt; cutting it to 2 kg leaves 4 + 2 kg of grain in total.
        Dialog edit = click(((GrainListAdapter.GrainViewHolder) row(a.grainRecyclerView, 1)).nameText);
        type(edit, R.id.editAmount, "2");
        save(edit);
        // the picked malts' 80 % extract and 4.5 % moisture: (4 + 2) kg * 0.8 * 0.75 * 0.955 in 25 L
        assertTrue(results(a).startsWith("OG: 13.06 "));

        // Moving row 0 to row 1 swaps the two malts, so the reopened recipe lists Munich first
        // only if the order was stored.
        new RowTouchCallback(a.grainList).onMove(a.grainRecyclerView, row(a.grainRecyclerView, 0), row(a.grainRecyclerView, 1));
        // Adds a SINGL_SAC step at 65.5 C for 60 min; its temperature is checked after reopening.
        Dialog step = click(a.waterPanel.addStepButton);
        ((Spinner) step.findViewById(R.id.spinnerStep)).setSelection(MashRest.SINGL_SAC.getIndex());
        type(step, R.id.editTemp, "65.5");
        type(step, R.id.editTime, "60");
        save(step);
        menu(a, R.id.menu_save);
        RecipeActivity b = open(a.recipe.recipeId);
        assertEquals("Munich Malt Type I", b.grainList.items.get(0).mName);
        assertEquals(2.0, b.grainList.items.get(0).mAmount, 1e-9);
        assertEquals(65.5, b.stepList.items.get(0).mTemp, 1e-9);
        // Deleting the reopened recipe's first row removes the 2 kg Munich malt and leaves 4 kg of
        // pale ale malt.
        click(((GrainListAdapter.GrainViewHolder) row(b.grainRecyclerView, 0)).nameText).findViewById(R.id.buttonDelete).performClick();
        idle();
        // 4 kg * 0.8 * 0.75 * 0.955 in 25 L
        assertEquals("Pale Ale Malt", b.grainList.items.get(0).mName);
        assertTrue(results(b).startsWith("OG: 8.85 "));
    }

    // A grain and a hop swiped away: the totals follow and the recipe is offered for saving
    @Test
    public void swipedRowsRecalculateAndAreSaved() {
        RecipeActivity a = open(1);
        int grains = a.grainList.items.size(), hops = a.hopList.items.size();
        // Saving first leaves the two swipes as the only unsaved changes.
        menu(a, R.id.menu_save);
        // A swipe to END removes the row and sets recipe.busy, which makes the back press below
        // ask before leaving.
        new RowTouchCallback(a.grainList).onSwiped(row(a.grainRecyclerView, 0), ItemTouchHelper.END);
        assertTrue(a.recipe.busy);
        // Keeps the OG, FG and ABV part before " IBU"; removing a hop must not change it, which
        // the last assertion checks.
        String grainGone = results(a).split(" IBU")[0];
        new RowTouchCallback(a.hopList).onSwiped(row(a.hopRecycler, 0), ItemTouchHelper.END);
        String shown = results(a);
        a.onBackPressed();
        // With unsaved changes, back shows an AlertDialog whose positive button saves before the
        // screen closes.
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        RecipeActivity b = open(1);
        assertEquals(grains - 1, b.grainList.items.size());
        assertEquals(hops - 1, b.hopList.items.size());
        assertEquals(shown, results(b));
        assertTrue(shown.startsWith(grainGone + " "));
    }

    /**
     * Checks that the button starts the water picker, then answers with the given ion values under
     * the keys the recipe reads: name, ca, mg, na, cl, so4, hco3.
     */
    private static void pickWater(RecipeActivity a, View button, double ca, double mg, double na, double cl, double so4, double hco3) {
        button.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(RefWaterSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        Intent water = new Intent().putExtra("name", "W").putExtra("ca", ca).putExtra("mg", mg).putExtra("na", na)
                .putExtra("cl", cl).putExtra("so4", so4).putExtra("hco3", hco3);
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, water);
        idle();
    }

    @Test
    public void waterCalculator() {
        RecipeActivity a = open(0);
        addPaleMalt(a);
        WaterViewHolder w = a.waterPanel;
        // The switches are toggled by clicks from their defaults, so a second click would turn a
        // section off again.
        w.itemView.findViewById(R.id.switchWaterCalc).performClick();
        w.mashSwitch.performClick();
        w.spargeSwitch.performClick();
        // Source water is Ca 50, Mg 10, Na 20, Cl 40, SO4 50 and HCO3 150; the target has Ca 100,
        // Cl 50, SO4 150 and HCO3 50.
        pickWater(a, w.sourceWaterButton, 50, 10, 20, 40, 50, 150);
        pickWater(a, w.itemView.findViewById(R.id.buttonPickTargetWater), 100, 10, 20, 50, 150, 50);
        type(w.hco3SEdit, "150");
        type(w.gypsumEdit, "3");
        w.acidMSpinner.setSelection(AcidType.LACTIC.index());
        type(w.acidStrengthMEdit, "88");
        type(w.acidAmoMEdit, "2");
        type(w.phSEdit, "8");
        type(w.phTEdit, "5.8");
        w.acidSSpinner.setSelection(AcidType.LACTIC.index());
        type(w.acidStrengthSEdit, "88");

        // source water in mEq/l: 20/23 + 10/12.15 + 50/20.05 - 40/35.45 - 50/48 - 150/61
        assertEquals("-0.44 " + a.getString(R.string.WrongWaterInputs), text(w.balanceSText));
        // 3 g gypsum in the 15 L mash water: Ca 50 + 232.78 * 3 / 15, SO4 50 + 558.02 * 3 / 15
        assertEquals("97", text(w.caMEdit));
        assertEquals("162", text(w.so4MEdit));
        // Ca in all 32.6 L: (96.56 * 15 + 50 * 17.6) / 32.6 = 71.4, 28.6 under the target
        assertEquals("-29", text(w.caDEdit));
        // 2 ml of 88 % lactic acid in 15 L: -93.15 mg/l HCO3; grain 11.025 lb * 0.28 * 3 L:
        // pH 5.76 - 0.17 * 1.159
        assertEquals("5.56", text(w.mashPhText));
        // SO4 (161.6 * 15 + 50 * 17.6) / 32.6 = 101.4 to Cl 40
        assertEquals(a.getString(R.string.Bitter) + " (2.5)", text(w.sulClRatioText));
        // 17.6 L of sparge water from pH 8 to 5.8: 2.99 ml of 88 % lactic acid
        assertEquals("3", text(w.acidAmoSEdit));
    }

    @Test
    public void yeastPitchAndStarter() {
        RecipeActivity a = open(0);
        addPaleMalt(a);
        YeastPitchPanel y = a.fermentationPanel;
        // Liquid yeast takes its cell count from the production date set below.
        y.yeastTypeSpinner.setSelection(YeastForm.LIQUID.getPos());
        // The date is set 30 days before today and confirmed, so the yeast's age does not depend
        // on the day the test runs.
        DatePickerDialog date = (DatePickerDialog) click(y.productionDateInput);
        Calendar made = Calendar.getInstance();
        made.add(Calendar.DAY_OF_MONTH, -30);
        date.updateDate(made.get(Calendar.YEAR), made.get(Calendar.MONTH), made.get(Calendar.DAY_OF_MONTH));
        click(date.getButton(DialogInterface.BUTTON_POSITIVE));
        y.updateButton.performClick();
        // 11.03 P * 25 L * 0.75; a pack of 100 billion cells made 30 days ago: 100 * (1 - 0.21)
        assertEquals("207", text(y.targetCellsText));
        assertEquals("79", text(y.cellsAvailableText));
        assertEquals(a.getString(R.string.YeastNotEnough), text(y.enoughText));

        // The first starter step begins from the 79 billion cells available.
        assertEquals("79", text(y.startingCells1Input));
        type(y.gravityP1Input, "10");
        // 10 P holds 10 / 96.14 = 0.104 kg/l of extract, SG 1 + 0.386 * 0.104 = 1.040, shown as 40
        // points.
        assertEquals("40", text(y.gravitySG1Input));
        // Size and time are set without focus or idling; the update button below reads them.
        y.starterSize1Input.setText("2");
        y.starterTime1Input.setText("7");
        y.updateStarter1Button.performClick();
        // a 3 hour lag, one doubling in 4 hours: 158, under the cap (3 * 208.03 g / 10 / 0.25)
        assertEquals("158 " + a.getString(R.string.Billion), text(y.endCellCount1Text));
        assertEquals("212.3 g / 260 g", text(y.dme1Text));
        // 158 billion cells in 25 000 ml at 11.03 P: 158 000 / 275 750 = 0.57.
        assertEquals("0.57 " + a.getString(R.string.MillionCellsMlP), text(y.pitchRate1Text));
        // Step 2 starts from step 1's end count.
        assertEquals("158", text(y.startingCells2Input));
    }

    @Test
    public void primingSugarAndForceCarbonation() {
        RecipeActivity a = open(0);
        CarbonationTab c = a.carbonationPanel;
        // The primer is worked out for a new recipe with nothing typed, from the 25 L and 10 C it
        // starts with.
        c.itemView.findViewById(R.id.buttonUpdatePrimer).performClick();
        // 25 L at 10 C (50 F: 1.199 volumes left) to 2.5 volumes: 25 * 1.301 * 1.96 / 0.4629 g
        String primer = text(c.primerView);
        assertTrue(primer, primer.contains(a.getString(R.string.TableSugar) + ": 137.77 g"));
        assertTrue(primer, primer.contains(a.getString(R.string.DME) + ": 202.61 g"));
        // 300 m is the 984.25 ft in the formula and adds about 0.52 psi to the pressure.
        type(c.elevationEdit, "300");
        // 18.096 psi / 14.5038 = 1.2477 bar; the pattern accepts further digits after 1.2477 but
        // needs PSI to read 18.1.
        c.itemView.findViewById(R.id.buttonUpdateForceCarbon).performClick();
        // 2.503342 / (0.01821 + e^(-18 / 43.11) * 0.090115) - 14.7 + 984.25 ft * 0.53049 / 1000
        // = 18.096 psi, 1.2477 bar
        assertTrue(text(c.psiView), text(c.psiView).matches(".*: 1\\.2477\\d* Bar / 18\\.1 PSI"));
        type(c.notesEdit, "Keg at 12 psi");
        menu(a, R.id.menu_save);
        assertEquals("Keg at 12 psi", text(open(a.recipe.recipeId).carbonationPanel.notesEdit));
    }

    @Test
    public void notesAndBrewLog() {
        // Opens a new entry in the BATCHES catalog, where the notes tab and brew log are used.
        RecipeActivity a = open(0, CatalogType.BATCHES);
        NotesTab n = a.notesPanel;
        type(n.notesEdit, "Mash at 65");
        type(n.tasteNotesEdit, "Clean");
        for (String note : new String[]{"Mash in", "Boil"}) {
            Dialog log = click(n.itemView.findViewById(R.id.flyButtonAdd));
            type(log, R.id.editItemNote, note);
            save(log);
        }
        menu(a, R.id.menu_save);

        ((LogListAdapter.LogViewHolder) row(a.logRecycler, 0)).dateTimeIcon.performClick();
        // Tapping the first entry's date-time icon gives it an end that is not before its start.
        assertTrue(a.logList.items.get(0).mDateEnd >= a.logList.items.get(0).mLogDateTime);
        Dialog edit = click(((LogListAdapter.LogViewHolder) row(a.logRecycler, 1)).rowLayout);
        type(edit, R.id.editItemNote, "Boil 60 min");
        long end = a.logList.items.get(1).mLogDateTime + 3600;
        // The end is set through LogEntryDialog's callback while the edit dialog is open, so
        // saving stores it with the new note.
        LogEntryDialog.getInstance().onDateTimeSet(end, "", 4);
        save(edit);
        // "end now" on an entry with an end keeps that end
        ((LogListAdapter.LogViewHolder) row(a.logRecycler, 1)).dateTimeIcon.performClick();
        assertEquals(end, a.logList.items.get(1).mDateEnd);
        ((LogListAdapter.LogViewHolder) row(a.logRecycler, 0)).rowLayout.performLongClick();
        // Long-pressing row 0 asks for confirmation; the positive button deletes it and leaves
        // only the edited entry.
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        RecipeActivity b = open(a.recipe.recipeId);
        assertEquals("Mash at 65", text(b.notesPanel.notesEdit));
        assertEquals("Clean", text(b.notesPanel.tasteNotesEdit));
        assertEquals(1, b.logList.items.size());
        assertEquals("Boil 60 min", b.logList.items.get(0).mNote);
        assertEquals(end, b.logList.items.get(0).mDateEnd);
    }

    @Test
    public void scaleToGravityAndBatchVolume() {
        RecipeActivity a = open(0);
        type(a.summaryFragment.batchVolume, "23");
        addPaleMalt(a);
        Dialog hop = click(a.hopsPanel.addHopButton);
        type(hop, R.id.editAmount, "30");
        save(hop);

        Dialog gravity = click(a.overviewPanel.itemView.findViewById(R.id.button_scaleGrainBill));
        type(gravity, R.id.editNewGravityP, "13");
        type(gravity, R.id.editNewEfficiency, "70");
        save(gravity);
        // 13 P in 23 L hold 23 * 13 / (100 - 0.386 * 13) = 3.148 kg of extract:
        // 3.148 / 80 % / 70 % / 96 % = 5.86 kg
        assertEquals(5.86, a.grainList.items.get(0).mAmount, 1e-9);
        // The amount is rounded to 5.86 kg, so the OG comes out at 13.01 rather than 13.
        assertTrue(results(a).startsWith("OG: 13.01 "));

        // Going from 23 to 25 L multiplies amounts by 25 / 23: 5.86 kg becomes 6.37 and 30 g
        // becomes 32.61, while the OG stays the same.
        menu(a, R.id.menu_scale_batch);
        type(ShadowDialog.getLatestDialog(), R.id.editNewBatchVol, "25");
        save(ShadowDialog.getLatestDialog());
        assertEquals(25.0, a.recipe.data.bathVol, 1e-9);
        assertEquals(6.37, a.grainList.items.get(0).mAmount, 1e-9);
        assertEquals(32.61, a.hopList.items.get(0).mAmount, 1e-9);
        assertTrue(results(a).startsWith("OG: 13.01 "));
    }

    /** Starter growth through Recipe.gr, capped by the starter's extract, never below the start. */
    @Test
    public void starterGrowthCapAndFloor() {
        RecipeActivity a = open(0);
        YeastPitchPanel y = a.fermentationPanel;
        Recipe.YeastStarter st = a.recipe.yeastStarter;
        EditText[][] steps = {{y.startingCells1Input, y.gravityP1Input, y.starterSize1Input, y.starterTime1Input},
                {y.startingCells2Input, y.gravityP2Input, y.starterSize2Input, y.starterTime2Input},
                {y.startingCells3Input, y.gravityP3Input, y.starterSize3Input, y.starterTime3Input}};
        // Step 1 pitches 100 billion cells at 10 P in 1 L for 24 h; step 2 pitches 500 billion the
        // same way; step 3 pitches 100 billion at 20 P for 11 h.
        String[][] inputs = {{"100", "10", "1", "24"}, {"500", "10", "1", "24"}, {"100", "20", "1", "11"}};
        View[] buttons = {y.updateStarter1Button, y.updateStarter2Button, y.itemView.findViewById(R.id.buttonUpdateStarter3)};
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 4; j++) steps[i][j].setText(inputs[i][j]);
            // Each update button reads its step's four fields into the recipe's YeastStarter, read
            // here as st.
            buttons[i].performClick();
        }
        // 100 * 2^(21 / 4) cells, capped by 104.02 g of extract at 3 * 104.02 / 10 / 0.25
        assertEquals(124.82, st.endCellCount1, 0.01);
        assertEquals(1.2, st.growRate1, 1e-9);
        // more cells than the extract feeds: no growth
        assertEquals(500.0, st.endCellCount2, 1e-9);
        // A rate of 1.0 goes with an end count equal to the start.
        assertEquals(1.0, st.growRate2, 1e-9);
        // 20 P doubles every 8 hours: 100 * 2^(8 / 8), under the cap of 3 * 216.73 / 10 / 0.25
        assertEquals(200.0, st.endCellCount3, 1e-9);
    }
}
