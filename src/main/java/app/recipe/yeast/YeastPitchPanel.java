/*
 * Runs the recipe screen's yeast tab. It finds the views, fills them from recipe.data and
 * recipe.yeastStarter, and writes the inputs back whenever a button is pressed. The update button
 * reads the fields through saveInputs, computes target and available cells from volume, OG, pitch
 * rate and yeast age, and redraws through refreshViews. The three starter steps form a chain: each
 * step's button computes end cells, growth, sugar and resulting pitch rate, then copies its end
 * count into the next step's starting cells. The gravity fields are kept in Plato and points pairs
 * by onTextEdited, and picked dates come back through onDateTimeSet.
 */
package app.recipe.yeast;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import androidx.recyclerview.widget.ItemTouchHelper;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import app.brewing.EditTextListener;
import app.brewing.FieldBindingWatcher;
import app.brewing.ProgressListener;
import app.dialog.DateDialogHelper;
import app.options.MeasureUnit;
import app.options.UnitSystem;
import app.options.yeast.YeastForm;
import app.recipe.ui.RecipeTabHolder;
import app.recipe.ui.RowTouchCallback;
import app.util.DateTimeUtils;

import common.base.util.math.NumberUtils;
import common.text.build.append.TextAppender;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;
import dev.bradavio.brewersbook.recipe.Recipe;
import dev.bradavio.brewersbook.recipe.RecipeActivity;

/**
 * Holds the views of the yeast tab and serves as the listener for its field watchers and its date
 * helper. The Context given to the constructor must be a RecipeActivity, because the constructor
 * casts it to reach the recipe, the yeast list adapter and the recycler.
 */
public class YeastPitchPanel extends RecipeTabHolder implements EditTextListener, ProgressListener {
    /**
     * Assigned near the end of the constructor. The date field's click listener reads this field
     * only when the field is tapped, so the assignment is already done by the time it is used.
     */
    public final DateDialogHelper dateHelper;

    public final Spinner yeastTypeSpinner;
    public final TextView yeastLifeText;
    public final TextView yeastAmountText;
    /**
     * Shows the manufacture date formatted from recipe.data.yeastMfgDate. Tapping it opens the
     * date picker.
     */
    public EditText productionDateInput;
    public EditText yeastAmountInput;
    public EditText targetPitchRateInput;
    public EditText cellDensityInput;
    public final TextView cellsAvailableText;
    public final TextView targetCellsText;
    public final TextView cellDensityText;
    public final TextView differenceText;
    public final TextView enoughText;

    /**
     * Inputs of starter step 1, which steps 2 and 3 repeat. saveInputs stores the Plato field, not
     * the SG field, as the step's gravity.
     */
    public final EditText starterSize1Input;
    public final EditText startingCells1Input;
    public final EditText starterTime1Input;
    public final EditText gravitySG1Input;
    public final EditText gravityP1Input;

    /**
     * Result views for step 1. Only that step's update button writes them; refreshViews does not.
     */
    public final TextView growthRate1Text;
    public final TextView endCellCount1Text;
    public final TextView dme1Text;
    public final TextView pitchRate1Text;
    public final TextView starterSize1Label;

    public final EditText starterSize2Input;
    public final EditText startingCells2Input;
    public final EditText starterTime2Input;
    public final EditText gravitySG2Input;
    public final EditText gravityP2Input;

    public final TextView growthRate2Text;
    public final TextView endCellCount2Text;
    public final TextView dme2Text;
    public final TextView pitchRate2Text;
    public final TextView starterSize2Label;

    public final EditText starterSize3Input;
    public final EditText startingCells3Input;
    public final EditText starterTime3Input;
    public final EditText gravitySG3Input;
    public final EditText gravityP3Input;

    public final TextView growthRate3Text;
    public final TextView endCellCount3Text;
    public final TextView dme3Text;
    public final TextView pitchRate3Text;
    public final TextView starterSize3Label;

    /**
     * Only the main update button and the step 1 and step 2 buttons are kept as fields. The step 3
     * button is a local inside the constructor.
     */
    public final Button updateButton;
    public final Button updateStarter1Button;
    public final Button updateStarter2Button;

    /**
     * Collapsible sections, each shown and hidden by its own image button.
     */
    public final LinearLayout pitchCalcGroup;
    public final LinearLayout starterCalc1Group;
    public final LinearLayout starterCalc2Group;
    public final LinearLayout starterCalc3Group;

    public final FloatingActionButton addYeastButton;

    /**
     * Resource strings resolved once. updateTypeLabels and the starter buttons rebuild labels from
     * them on every change without looking them up again.
     */
    public final String yeastLifeFormat;
    public final String cellDensityLabel;
    public final String yeastAmountLabel;
    public final String vialLabel;
    public final String packLabel;
    public final String yeastEnoughText;
    public final String yeastNotEnoughText;
    public final String starterSizeLabel;
    public final String mlUnit;
    public final String gUnit;
    public final String millionCellsLabel;
    public final String billionCellsLabel;
    public final String billionLabel;

    /**
     * Always the RecipeActivity passed to the constructor; the code casts it wherever it needs
     * activity members.
     */
    public Context activity;
    /**
     * Read once from the activity in the constructor. Every read and write in this panel then goes
     * to that same Recipe object.
     */
    public Recipe recipe;

    /**
     * Latest gravity values for the three steps, bound to the gravity fields by the watchers set
     * up in the constructor and read in onTextEdited.
     */
    public final GravityInputs gravityInputs = new GravityInputs();

    /**
     * Hidden while dry yeast is selected and shown for the other forms.
     */
    public final LinearLayout liquidTypeGroup;

    /**
     * Wires every view and listener, then fills the views from the recipe. The order matters:
     * refreshViews and bind touch nearly every view field, so they must run after all the
     * findViewById calls.
     */
    public YeastPitchPanel(Context context, View view)  {
        super(view);
        activity = context;
        // Taken once. If the activity later swaps in a different recipe object, this field still
        // points to the one read here.
        recipe = ((RecipeActivity) activity).recipe;

        yeastLifeFormat = activity.getString(R.string.YeastLife);
        yeastAmountLabel = activity.getString(R.string.YeastAmount);
        cellDensityLabel = activity.getString(R.string.CellDensity);
        vialLabel = activity.getString(R.string.Vial);
        packLabel = activity.getString(R.string.Pack);
        activity.getString(R.string.EstimatedRealAttenuation);
        activity.getString(R.string.EstimatedApparentAttenuation);
        yeastEnoughText = activity.getString(R.string.YeastEnough);
        yeastNotEnoughText = activity.getString(R.string.YeastNotEnough);
        starterSizeLabel = activity.getString(R.string.StarterSize);
        mlUnit = activity.getString(R.string.ml);
        gUnit = activity.getString(R.string.g);
        activity.getString(R.string.P);
        activity.getString(R.string.Cells);
        billionCellsLabel = activity.getString(R.string.BillionCells);
        billionLabel = activity.getString(R.string.Billion);
        millionCellsLabel = activity.getString(R.string.MillionCellsMlP);

        liquidTypeGroup = view.findViewById(R.id.groupLiqType);

        ((RecipeActivity) activity).yeastRecycler = view.findViewById(R.id.YeastListView);
        ((RecipeActivity) activity).yeastRecycler.setAdapter(((RecipeActivity)activity).yeastList);

        targetPitchRateInput = view.findViewById(R.id.editTargetPitchRate);

        yeastAmountInput = view.findViewById(R.id.editYeastAmount);

        cellDensityInput = view.findViewById(R.id.editCellDensity);

        yeastTypeSpinner = view.findViewById(R.id.spinnerYeastType);
        // Spinner positions follow the YEAST_FORM array. YeastForm.fromPos maps a position to a
        // form, and recipe.data.yeastPitchType stores the position itself.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(MyApp.appContext, R.array.YEAST_FORM, R.layout.spinner);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yeastTypeSpinner.setAdapter(adapter);
        yeastTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Labels follow the selection on every event, even when the form has not changed.
                updateTypeLabels();
                YeastForm selected = YeastForm.fromPos(yeastTypeSpinner.getSelectedItemPosition());
                // a newly chosen form gets its typical amount and cell density
                if (selected != YeastForm.fromPos(recipe.data.yeastPitchType)) {
                    // Example: switching from liquid to dry puts 11.5 into the amount and 10 into
                    // the density. Reselecting the stored form, as happens when refreshViews
                    // restores it, leaves the values the user typed untouched.
                    if (selected == YeastForm.DRY) {
                        yeastAmountInput.setText("11.5");
                        cellDensityInput.setText("10");
                    } else if (selected == YeastForm.SLURRY) {
                        yeastAmountInput.setText("50");
                        cellDensityInput.setText("2");
                    } else if (selected == YeastForm.LIQUID) {
                        yeastAmountInput.setText("1");
                        cellDensityInput.setText("100");
                    }
                }
                // Stored after the comparison, so the next selection event is compared against
                // this choice.
                recipe.data.yeastPitchType = selected.getPos();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        yeastLifeText = view.findViewById(R.id.textYeastLife);
        view.findViewById(R.id.textMfgDate);
        productionDateInput = view.findViewById(R.id.editTextProdDate);
        yeastAmountText = view.findViewById(R.id.textYeastAmount);
        cellsAvailableText = view.findViewById(R.id.textValCellsAvailable);
        targetCellsText = view.findViewById(R.id.textValTargetCells);
        cellDensityText = view.findViewById(R.id.textCellDensity);
        differenceText = view.findViewById(R.id.textValDifference);
        productionDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker at the stored date; the picked value arrives in onDateTimeSet.
                dateHelper.showDatePicker(recipe.data.yeastMfgDate, 0);
            }
        });
        startingCells1Input = view.findViewById(R.id.editStartingCells1);
        starterSize1Input = view.findViewById(R.id.editStarterSize1);
        gravitySG1Input = view.findViewById(R.id.editStarterGravitySG1);
        gravityP1Input = view.findViewById(R.id.editStarterGravityP1);
        starterTime1Input = view.findViewById(R.id.editStarterTime1);
        growthRate1Text = view.findViewById(R.id.textValGrowthRate1);
        endCellCount1Text = view.findViewById(R.id.textValEndigCellCount);
        dme1Text = view.findViewById(R.id.textValDME1);
        pitchRate1Text = view.findViewById(R.id.textValResulingPitchRate1);
        startingCells2Input = view.findViewById(R.id.editStartingCells2);
        starterSize2Input = view.findViewById(R.id.editStarterSize2);
        gravitySG2Input = view.findViewById(R.id.editStarterGravitySG2);
        gravityP2Input = view.findViewById(R.id.editStarterGravityP2);
        starterTime2Input = view.findViewById(R.id.editStarterTime2);
        growthRate2Text = view.findViewById(R.id.textValGrowthRate2);
        endCellCount2Text = view.findViewById(R.id.textValEndigCellCount2);
        dme2Text = view.findViewById(R.id.textValDME2);
        pitchRate2Text = view.findViewById(R.id.textValResulingPitchRate2);
        startingCells3Input = view.findViewById(R.id.editStartingCells3);
        starterSize3Input = view.findViewById(R.id.editStarterSize3);
        gravitySG3Input = view.findViewById(R.id.editStarterGravitySG3);
        gravityP3Input = view.findViewById(R.id.editStarterGravityP3);
        starterTime3Input = view.findViewById(R.id.editStarterTime3);
        growthRate3Text = view.findViewById(R.id.textValGrowthRate3);
        endCellCount3Text = view.findViewById(R.id.textValEndigCellCount3);
        dme3Text = view.findViewById(R.id.textValDME3);
        pitchRate3Text = view.findViewById(R.id.textValResulingPitchRate3);
        starterSize1Label = view.findViewById(R.id.textStarterSize1);
        starterSize2Label = view.findViewById(R.id.textStarterSize2);
        starterSize3Label = view.findViewById(R.id.textStarterSize3);

        enoughText = view.findViewById(R.id.textEnough);

        // Each watcher ties a gravity field to the GravityInputs field named by the string and
        // uses this panel as its listener. Each string must match one of those field names
        // exactly.
        new FieldBindingWatcher(gravityP1Input, FieldBindingWatcher.BindingType.DOUBLE,
                gravityInputs, "gravityP1", this);
        new FieldBindingWatcher(gravitySG1Input, FieldBindingWatcher.BindingType.DOUBLE,
                gravityInputs, "gravitySG1", this);
        new FieldBindingWatcher(gravityP2Input, FieldBindingWatcher.BindingType.DOUBLE,
                gravityInputs, "gravityP2", this);
        new FieldBindingWatcher(gravitySG2Input, FieldBindingWatcher.BindingType.DOUBLE,
                gravityInputs, "gravitySG2", this);
        new FieldBindingWatcher(gravityP3Input, FieldBindingWatcher.BindingType.DOUBLE,
                gravityInputs, "gravityP3", this);
        new FieldBindingWatcher(gravitySG3Input, FieldBindingWatcher.BindingType.DOUBLE,
                gravityInputs, "gravitySG3", this);

        // The target pitch rate binds straight into recipe.data, so the stored value can change
        // before any update button is pressed.
        new FieldBindingWatcher(targetPitchRateInput, FieldBindingWatcher.BindingType.DOUBLE,
                recipe.data, "targetPitchRate", this);

        // The recycler gets a vertical list layout, and nested scrolling lets it scroll inside the
        // tab's layout.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);

        ((RecipeActivity) activity).yeastRecycler.setLayoutManager(linearLayoutManager);
        ((RecipeActivity) activity).yeastRecycler.setNestedScrollingEnabled(true);

        updateButton = view.findViewById(R.id.buttonUpdate);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inputs are copied into the recipe first, so the calculation below works on what
                // is on screen.
                saveInputs();

                double fermenterVol = recipe.data.fermenterVol;
                // Stays 0 when the age loss exceeds 1, so very old non-dry yeast counts as having
                // no live cells at all.
                double liveShare = 0d;
                // When the fermenter volume is zero, the bath volume is used instead, converted
                // for the recipe's unit system.
                double volume = UnitSystem.convertGallons(
                        fermenterVol == 0d ? recipe.data.bathVol : fermenterVol, recipe.data.unit);
                // Example: OG 12, volume 5 and target rate 0.75 give 12 × 5 × 0.75 = 45 target
                // cells.
                recipe.data.targetCells = recipe.data.OG * volume * recipe.data.targetPitchRate;
                YeastForm form = YeastForm.fromPos(yeastTypeSpinner.getSelectedItemPosition());
                long mfgDate = recipe.data.yeastMfgDate;
                int daysOld = 0;
                // Dry yeast skips the age check and keeps a live share of 1 and an age of 0 days.
                if (form != YeastForm.DRY) {
                    // non-dry yeast loses 0.7% viability per day since manufacture
                    long now = System.currentTimeMillis() / 1000L;
                    // A manufacture date in the future counts as zero days old. Both sides are
                    // epoch seconds, and onDateTimeSet stores the picked date in that unit.
                    if (now > mfgDate) {
                        // Counts whole days only: the long division drops any partial day, so 1.9
                        // days count as 1.
                        daysOld = (int) ((now - mfgDate) / 86400L);
                    }
                    // Example: 50 days give a loss of 0.35 and a live share of about 0.65. From
                    // 143 days on, the loss exceeds 1 and the share stays 0.
                    double loss = daysOld * 0.007;
                    if (!(loss > 1d)) {
                        liveShare = 1d - loss;
                    }
                } else {
                    liveShare = 1d;
                }
                // Example: 11.5 amount × 10 density × 0.65 live share = 74.75 available cells.
                recipe.data.availableCells = recipe.data.yeastAmount * recipe.data.cellsDensity * liveShare;
                recipe.data.yeastOld = daysOld;
                // The cast truncates toward zero rather than rounding, so the percentage shown can
                // fall just below the exact product.
                recipe.data.yeastLive = (int) (liveShare * 100d);
                // Seeds starter step 1 with the available cells. refreshViews then writes that
                // count into the step's starting-cells field.
                recipe.yeastStarter.startingCells1 = recipe.data.availableCells;
                refreshViews();
            }
        });

        updateStarter1Button = view.findViewById(R.id.buttonUpdateStarter1);
        updateStarter1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // saveInputs runs first, so a starting count typed by hand replaces the value
                // chained from the update button.
                saveInputs();
                // Zero starting cells stop here with a hint, before anything divides by the
                // starting count. The result views are not touched.
                if (recipe.yeastStarter.startingCells1 == 0d) {
                    Snackbar.make(v,
                            activity.getString(R.string.SetStartCells), Snackbar.LENGTH_LONG)
                            .show();
                    return;
                }
                // A zero gravity skips the calculation, and the views below then redisplay the
                // step's earlier results.
                if (recipe.yeastStarter.startingCells1 != 0d && recipe.yeastStarter.starterGravity1 != 0d) {
                    recipe.yeastStarter.growRate1 = 0d;
                    // Recipe.gr takes the starting cells, the gravity from the Plato field and the
                    // time. Recipe.shr takes that gravity and the starter size converted to quarts
                    // for the recipe's unit system.
                    double endCells = Recipe.gr(recipe.yeastStarter.startingCells1,
                            recipe.yeastStarter.starterGravity1, recipe.yeastStarter.starterTime1);
                    double sugar = Recipe.shr(recipe.yeastStarter.starterGravity1,
                            UnitSystem.convertQuarts(recipe.yeastStarter.starterSize1, recipe.data.unit));
                    // the starter's sugar caps the cell growth
                    double maxCells = 3d * sugar / 10d / 0.25d;
                    // Example: sugar 100 gives a cap of 3 × 100 / 10 / 0.25 = 120, so a growth
                    // estimate of 150 is cut down to 120.
                    if (endCells > maxCells) {
                        endCells = maxCells;
                    }
                    recipe.yeastStarter.endCellCount1 = endCells;
                    // The end count never drops below the starting count, so the growth rate is
                    // always at least 1.0.
                    if (endCells < recipe.yeastStarter.startingCells1) {
                        endCells = recipe.yeastStarter.startingCells1;
                    }
                    recipe.yeastStarter.endCellCount1 = endCells;
                    // Example: 100 starting cells and 250 end cells give a growth rate of 2.5,
                    // rounded to one decimal.
                    recipe.yeastStarter.growRate1 = NumberUtils.round(endCells / recipe.yeastStarter.startingCells1, 1);
                    recipe.yeastStarter.starterSugar1 = sugar;
                    double fermenterVol = recipe.data.fermenterVol;
                    if (fermenterVol == 0d) {
                        fermenterVol = recipe.data.bathVol;
                    }
                    // The pitch rate keeps its old value when both volumes or the OG are zero.
                    // This also keeps the division below defined.
                    if (fermenterVol != 0d && recipe.data.OG != 0d) {
                        // Example: 120 end cells over 5 converted gallons at OG 12 give 120 / 5 /
                        // 12 = 2.0, rounded to two decimals.
                        recipe.yeastStarter.resultingPitchRate1 = NumberUtils.round(recipe.yeastStarter.endCellCount1
                                / UnitSystem.convertGallons(fermenterVol, recipe.data.unit) / recipe.data.OG, 2);
                    }
                }
                // Display code runs whether or not the calculation above ran.
                growthRate1Text.setText(
                        UnitSystem.toOneDecimalString(recipe.yeastStarter.growRate1));
                StringBuilder cellCountBuilder = new StringBuilder();
                TextAppender.appendCellCount(recipe.yeastStarter.endCellCount1, cellCountBuilder, " ");
                TextAppender.appendAndShow(cellCountBuilder, billionLabel, endCellCount1Text);
                // Shows the sugar twice, converted to the small weight unit and then divided by
                // 0.98 and by 0.80, separated by a slash. Example: 100 shows as 102.0 and 125.0.
                dme1Text.setText(UnitSystem.toOneDecimalString(
                                UnitSystem.convertSmallWeight(recipe.yeastStarter.starterSugar1,
                                        recipe.data.unit) / 0.98)
                                + " " + UnitSystem.smallWeightLabel(recipe.data.unit) +
                        " / " + UnitSystem.toOneDecimalString(
                                UnitSystem.convertSmallWeight(recipe.yeastStarter.starterSugar1,
                                        recipe.data.unit) / 0.80d)
                                + " " + UnitSystem.smallWeightLabel(recipe.data.unit));
                StringBuilder pitchRateBuilder = new StringBuilder();
                TextAppender.appendPitchRate(recipe.yeastStarter.resultingPitchRate1, pitchRateBuilder, " ");
                TextAppender.appendAndShow(pitchRateBuilder, millionCellsLabel, pitchRate1Text);
                // Chains the result into step 2: its stored starting cells and its field are
                // overwritten with this step's end count.
                recipe.yeastStarter.startingCells2 = recipe.yeastStarter.endCellCount1;
                startingCells2Input.setText(
                        UnitSystem.toWholeString(recipe.yeastStarter.startingCells2));
            }
        });

        // Repeats step 1's calculation on the step 2 fields; the step 1 listener has the worked
        // numbers.
        updateStarter2Button = view.findViewById(R.id.buttonUpdateStarter2);
        updateStarter2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads every field again, so a hand-edited step 2 starting count is used instead
                // of the value chained from step 1.
                saveInputs();
                if (recipe.yeastStarter.startingCells2 == 0d) {
                    Snackbar.make(v,
                            activity.getString(R.string.SetStartCells) + " \u21162", Snackbar.LENGTH_LONG).show();
                    return;
                }
                if (recipe.yeastStarter.startingCells2 != 0d && recipe.yeastStarter.starterGravity2 != 0d) {
                    recipe.yeastStarter.growRate2 = 0d;
                    double endCells = Recipe.gr(recipe.yeastStarter.startingCells2,
                            recipe.yeastStarter.starterGravity2, recipe.yeastStarter.starterTime2);
                    double sugar = Recipe.shr(recipe.yeastStarter.starterGravity2,
                            UnitSystem.convertQuarts(recipe.yeastStarter.starterSize2, recipe.data.unit));
                    // the starter's sugar caps the cell growth
                    double maxCells = 3d * sugar / 10d / 0.25d;
                    if (endCells > maxCells) {
                        endCells = maxCells;
                    }
                    recipe.yeastStarter.endCellCount2 = endCells;
                    if (endCells < recipe.yeastStarter.startingCells2) {
                        endCells = recipe.yeastStarter.startingCells2;
                    }
                    recipe.yeastStarter.endCellCount2 = endCells;
                    recipe.yeastStarter.growRate2 = NumberUtils.round(endCells / recipe.yeastStarter.startingCells2, 1);
                    recipe.yeastStarter.starterSugar2 = sugar;
                    double fermenterVol = recipe.data.fermenterVol;
                    if (fermenterVol == 0d) {
                        fermenterVol = recipe.data.bathVol;
                    }
                    if (fermenterVol != 0d && recipe.data.OG != 0d) {
                        recipe.yeastStarter.resultingPitchRate2 = NumberUtils.round(recipe.yeastStarter.endCellCount2
                                / UnitSystem.convertGallons(fermenterVol, recipe.data.unit) / recipe.data.OG, 2);
                    }
                }
                growthRate2Text.setText(
                        UnitSystem.toOneDecimalString(recipe.yeastStarter.growRate2));
                StringBuilder cellCountBuilder = new StringBuilder();
                TextAppender.appendCellCount(recipe.yeastStarter.endCellCount2, cellCountBuilder, " ");
                TextAppender.appendAndShow(cellCountBuilder, billionLabel, endCellCount2Text);
                dme2Text.setText(UnitSystem.toOneDecimalString(
                                UnitSystem.convertSmallWeight(recipe.yeastStarter.starterSugar2,
                                        recipe.data.unit) / 0.98)
                                + " " + UnitSystem.smallWeightLabel(recipe.data.unit) +
                                " / " + UnitSystem.toOneDecimalString(
                                UnitSystem.convertSmallWeight(recipe.yeastStarter.starterSugar2,
                                        recipe.data.unit) / 0.80d)
                                + " " + UnitSystem.smallWeightLabel(recipe.data.unit));
                StringBuilder pitchRateBuilder = new StringBuilder();
                TextAppender.appendPitchRate(recipe.yeastStarter.resultingPitchRate2, pitchRateBuilder, " ");
                TextAppender.appendAndShow(pitchRateBuilder, millionCellsLabel, pitchRate2Text);
                // Chains into step 3 the same way step 1 chains into step 2.
                recipe.yeastStarter.startingCells3 = recipe.yeastStarter.endCellCount2;
                startingCells3Input.setText(
                        UnitSystem.toWholeString(recipe.yeastStarter.startingCells3));
            }
        });

        // Step 3 ends the chain and writes no later step. Its button is kept only as a local View.
        View updateStarter3Button = view.findViewById(R.id.buttonUpdateStarter3);
        updateStarter3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveInputs();
                if (recipe.yeastStarter.startingCells3 == 0d) {
                    Snackbar.make(v,
                            activity.getString(R.string.SetStartCells) + " \u21163", Snackbar.LENGTH_LONG).show();
                    return;
                }
                if (recipe.yeastStarter.startingCells3 != 0d && recipe.yeastStarter.starterGravity3 != 0d) {
                    recipe.yeastStarter.growRate3 = 0d;
                    double endCells = Recipe.gr(recipe.yeastStarter.startingCells3,
                            recipe.yeastStarter.starterGravity3, recipe.yeastStarter.starterTime3);
                    double sugar = Recipe.shr(recipe.yeastStarter.starterGravity3,
                            UnitSystem.convertQuarts(recipe.yeastStarter.starterSize3, recipe.data.unit));
                    // the starter's sugar caps the cell growth
                    double maxCells = 3d * sugar / 10d / 0.25d;
                    if (endCells > maxCells) {
                        endCells = maxCells;
                    }
                    recipe.yeastStarter.endCellCount3 = endCells;
                    if (endCells < recipe.yeastStarter.startingCells3) {
                        endCells = recipe.yeastStarter.startingCells3;
                    }
                    recipe.yeastStarter.endCellCount3 = endCells;
                    recipe.yeastStarter.growRate3 = NumberUtils.round(endCells / recipe.yeastStarter.startingCells3, 1);
                    recipe.yeastStarter.starterSugar3 = sugar;
                    double fermenterVol = recipe.data.fermenterVol;
                    if (fermenterVol == 0d) {
                        fermenterVol = recipe.data.bathVol;
                    }
                    if (fermenterVol != 0d && recipe.data.OG != 0d) {
                        recipe.yeastStarter.resultingPitchRate3 = NumberUtils.round(recipe.yeastStarter.endCellCount3
                                / UnitSystem.convertGallons(fermenterVol, recipe.data.unit) / recipe.data.OG, 2);
                    }
                }
                growthRate3Text.setText(
                        UnitSystem.toOneDecimalString(recipe.yeastStarter.growRate3));
                StringBuilder cellCountBuilder = new StringBuilder();
                TextAppender.appendCellCount(recipe.yeastStarter.endCellCount3, cellCountBuilder, " ");
                TextAppender.appendAndShow(cellCountBuilder, billionLabel, endCellCount3Text);
                dme3Text.setText(UnitSystem.toOneDecimalString(
                                UnitSystem.convertSmallWeight(recipe.yeastStarter.starterSugar3,
                                        recipe.data.unit) / 0.98)
                                + " " + UnitSystem.smallWeightLabel(recipe.data.unit) +
                                " / " + UnitSystem.toOneDecimalString(
                                UnitSystem.convertSmallWeight(recipe.yeastStarter.starterSugar3,
                                        recipe.data.unit) / 0.80d)
                                + " " + UnitSystem.smallWeightLabel(recipe.data.unit));
                StringBuilder pitchRateBuilder = new StringBuilder();
                TextAppender.appendPitchRate(recipe.yeastStarter.resultingPitchRate3, pitchRateBuilder, " ");
                TextAppender.appendAndShow(pitchRateBuilder, millionCellsLabel, pitchRate3Text);
            }
        });

        // Each section toggle flips its group between visible and gone. It shows minusIcon while
        // the group is open and crossIcon while it is closed.
        pitchCalcGroup = view.findViewById(R.id.groupPitchCalc);
        final ImageButton pitchCalcButton = view.findViewById(R.id.buttonYeastPitchCalc);
        pitchCalcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pitchCalcGroup.setVisibility(pitchCalcGroup.getVisibility() == View.VISIBLE ?
                        View.GONE : View.VISIBLE);
                pitchCalcButton.setImageDrawable(pitchCalcGroup.getVisibility() == View.VISIBLE ?
                        MyApp.minusIcon : MyApp.crossIcon);
            }
        });

        // Same toggle, applied to starter step 1's section.
        starterCalc1Group = view.findViewById(R.id.starterCalc1);
        final ImageButton starter1Button = view.findViewById(R.id.imageButtonStarter1);
        starter1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                starterCalc1Group.setVisibility(
                        starterCalc1Group.getVisibility() == View.VISIBLE ?
                                View.GONE : View.VISIBLE);
                starter1Button.setImageDrawable(
                        starterCalc1Group.getVisibility() == View.VISIBLE ?
                                MyApp.minusIcon : MyApp.crossIcon);
            }
        });

        // Same toggle, applied to starter step 2's section.
        starterCalc2Group = view.findViewById(R.id.starterCalc2);
        final ImageButton starter2Button = view.findViewById(R.id.imageButtonStarter2);
        starter2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                starterCalc2Group.setVisibility(
                        starterCalc2Group.getVisibility() == View.VISIBLE ?
                                View.GONE : View.VISIBLE);
                starter2Button.setImageDrawable(
                        starterCalc2Group.getVisibility() == View.VISIBLE ?
                                MyApp.minusIcon : MyApp.crossIcon);
            }
        });

        // Same toggle, applied to starter step 3's section.
        starterCalc3Group = view.findViewById(R.id.starterCalc3);
        final ImageButton starter3Button = view.findViewById(R.id.imageButtonStarter3);
        starter3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                starterCalc3Group.setVisibility(
                        starterCalc3Group.getVisibility() == View.VISIBLE ?
                                View.GONE : View.VISIBLE);
                starter3Button.setImageDrawable(
                        starterCalc3Group.getVisibility() == View.VISIBLE ?
                                MyApp.minusIcon : MyApp.crossIcon);
            }
        });

        // The floating button asks the activity to show its yeast dialog, passing -1.
        addYeastButton = view.findViewById(R.id.flyButtonAddYeast);
        addYeastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RecipeActivity) activity).showYeastDialog(-1);
            }
        });

        // Registers this panel with the helper, so picked dates come back through onDateTimeSet.
        dateHelper = new DateDialogHelper(context, this);

        // RowTouchCallback works on the activity's yeast list adapter. The ItemTouchHelper is
        // stored on the activity and attached to the recycler set up above.
        RowTouchCallback rowTouchCallback = new RowTouchCallback(((RecipeActivity)activity).yeastList);

        ((RecipeActivity)activity).yeastTouchHelper = new ItemTouchHelper(rowTouchCallback);
        ((RecipeActivity)activity).yeastTouchHelper.attachToRecyclerView(((RecipeActivity) activity).yeastRecycler);

        // Fills every view from the recipe. This call must come after all the fields above are
        // assigned, because it reads nearly all of them.
        refreshViews();

        bind();
    }

    /**
     * Rebuilds the three starter-size labels for the recipe's unit system: liters for metric,
     * quarts otherwise. This matches the quart conversion the starter buttons apply to these
     * sizes.
     */
    @Override
    public void bind() {
        String starterSizeText = starterSizeLabel + ", " +
                (recipe.data.unit == UnitSystem.METRIC ? UnitSystem.stringL : UnitSystem.stringQt);
        starterSize1Label.setText(starterSizeText);
        starterSize2Label.setText(starterSizeText);
        starterSize3Label.setText(starterSizeText);
    }

    /**
     * Copies stored values into the views without computing anything. Values that depend on the
     * inputs are current only after the matching update button has run.
     */
    public final void refreshViews() {
        productionDateInput.setText(DateTimeUtils.formatDateDotted(recipe.data.yeastMfgDate));
        yeastAmountInput.setText(UnitSystem.toOneDecimalString(recipe.data.yeastAmount));
        targetPitchRateInput.setText(UnitSystem.toTwoDecimalString(recipe.data.targetPitchRate));
        cellDensityInput.setText(UnitSystem.toOneDecimalString(recipe.data.cellsDensity));
        targetCellsText.setText(UnitSystem.toWholeString(recipe.data.targetCells));
        cellsAvailableText.setText(UnitSystem.toWholeString(recipe.data.availableCells));
        // Example: 180 available and 200 target cells show -20, which turns the difference red and
        // shows the not-enough text.
        differenceText.setText(UnitSystem.toWholeString(recipe.data.availableCells -
                recipe.data.targetCells));
        // Restores the stored form. The spinner listener then finds no change and keeps the amount
        // and density written above.
        yeastTypeSpinner.setSelection(recipe.data.yeastPitchType);
        yeastLifeText.setText(String.format(yeastLifeFormat,
                recipe.data.yeastOld, recipe.data.yeastLive));
        // When the difference is zero or more but no cells are available, neither branch runs, so
        // the text and colours keep whatever they showed before.
        if (recipe.data.availableCells - recipe.data.targetCells < 0d) {
            differenceText.setTextColor(Color.RED);
            enoughText.setText(yeastNotEnoughText);
            enoughText.setTextColor(Color.RED);
        } else if (recipe.data.availableCells != 0d) {
            differenceText.setTextColor(Color.BLACK);
            enoughText.setText(yeastEnoughText);
            enoughText.setTextColor(Color.GREEN);
        }

        // Only the Plato gravity field of each step is filled here. The SG fields are not set
        // directly.
        startingCells1Input.setText(UnitSystem.toWholeString(recipe.yeastStarter.startingCells1));
        gravityP1Input.setText(UnitSystem.toOneDecimalString(recipe.yeastStarter.starterGravity1));
        starterSize1Input.setText(UnitSystem.toOneDecimalString(recipe.yeastStarter.starterSize1));
        starterTime1Input.setText(Integer.toString(recipe.yeastStarter.starterTime1));

        startingCells2Input.setText(UnitSystem.toWholeString(recipe.yeastStarter.startingCells2));
        gravityP2Input.setText(UnitSystem.toOneDecimalString(recipe.yeastStarter.starterGravity2));
        starterSize2Input.setText(UnitSystem.toOneDecimalString(recipe.yeastStarter.starterSize2));
        starterTime2Input.setText(Integer.toString(recipe.yeastStarter.starterTime2));

        startingCells3Input.setText(UnitSystem.toWholeString(recipe.yeastStarter.startingCells3));
        gravityP3Input.setText(UnitSystem.toOneDecimalString(recipe.yeastStarter.starterGravity3));
        starterSize3Input.setText(UnitSystem.toOneDecimalString(recipe.yeastStarter.starterSize3));
        starterTime3Input.setText(Integer.toString(recipe.yeastStarter.starterTime3));

        updateTypeLabels();
    }

    /**
     * Parses every input back into the recipe. Each update button calls this first, and only the
     * Plato gravity field of each step is read.
     */
    public final void saveInputs() {
        recipe.data.yeastPitchType = yeastTypeSpinner.getSelectedItemPosition();
        recipe.data.targetPitchRate = NumberUtils.readDouble(targetPitchRateInput);
        recipe.data.cellsDensity = NumberUtils.readDouble(cellDensityInput);
        recipe.data.yeastAmount = NumberUtils.readDouble(yeastAmountInput);

        recipe.yeastStarter.startingCells1 = NumberUtils.readDouble(startingCells1Input);
        recipe.yeastStarter.starterSize1 = NumberUtils.readDouble(starterSize1Input);
        recipe.yeastStarter.starterGravity1 = NumberUtils.readDouble(gravityP1Input);
        recipe.yeastStarter.starterTime1 = NumberUtils.readInt(starterTime1Input);

        recipe.yeastStarter.startingCells2 = NumberUtils.readDouble(startingCells2Input);
        recipe.yeastStarter.starterSize2 = NumberUtils.readDouble(starterSize2Input);
        recipe.yeastStarter.starterGravity2 = NumberUtils.readDouble(gravityP2Input);
        recipe.yeastStarter.starterTime2 = NumberUtils.readInt(starterTime2Input);

        recipe.yeastStarter.startingCells3 = NumberUtils.readDouble(startingCells3Input);
        recipe.yeastStarter.starterSize3 = NumberUtils.readDouble(starterSize3Input);
        recipe.yeastStarter.starterGravity3 = NumberUtils.readDouble(gravityP3Input);
        recipe.yeastStarter.starterTime3 = NumberUtils.readInt(starterTime3Input);
    }

    /**
     * Sets the density and amount labels from the spinner's current form, not from the stored one.
     * Example: slurry shows density per ml and amount in ml. Any other form leaves both labels as
     * they were.
     */
    public final void updateTypeLabels() {
        YeastForm selected = YeastForm.fromPos(yeastTypeSpinner.getSelectedItemPosition());
        liquidTypeGroup.setVisibility(selected == YeastForm.DRY ? View.GONE : View.VISIBLE);

        if (selected == YeastForm.SLURRY) {
            cellDensityText.setText(cellDensityLabel + ", " + billionCellsLabel + "/" + mlUnit);
        } else if (selected == YeastForm.DRY) {
            cellDensityText.setText(cellDensityLabel + ", " + billionCellsLabel + "/" + gUnit);
        } else if (selected == YeastForm.LIQUID) {
            cellDensityText.setText(cellDensityLabel + ", " + billionCellsLabel + "/" + packLabel);
        }
        if (selected == YeastForm.DRY) {
            yeastAmountText.setText(yeastAmountLabel + ", " + MeasureUnit.G.toString());
        } else if (selected == YeastForm.SLURRY) {
            yeastAmountText.setText(yeastAmountLabel + ", " + MeasureUnit.ML.toString());
        } else if (selected == YeastForm.LIQUID) {
            yeastAmountText.setText(yeastAmountLabel + ", " + packLabel + "/" + vialLabel);
        }
    }

    /**
     * Stores the picked date in epoch seconds, the unit the update button compares with the
     * current time, and shows the formatted text supplied by the helper.
     */
    @Override
    public void onDateTimeSet(long epochSeconds, String date, int which) {
        productionDateInput.setText(date);
        recipe.data.yeastMfgDate = epochSeconds;
    }

    // keeps each starter's Plato and SG fields in step
    @Override
    public void onTextEdited(EditText editText) {
        // Called through the gravity watchers. Editing one field of a pair rewrites the other
        // field of the same step.
        recipe.setBusy(true, (RecipeActivity)activity);
        if (editText.getId() == R.id.editStarterGravityP1) {
            // Plato is converted back through the recipe into the points form that the SG field
            // holds.
            double sg = recipe.gravityToPoints(gravityInputs.gravityP1);
            gravitySG1Input.setText(UnitSystem.toTwoDecimalString(sg));
        } else if (editText.getId() == R.id.editStarterGravitySG1) {
            // Example: 40 in the step 1 SG field becomes 1 + 40 / 1000 = 1.040 before conversion,
            // so that field holds gravity points, not a full specific gravity.
            double pl = Recipe.sgToPlato(1d + gravityInputs.gravitySG1 / 1000d);
            gravityP1Input.setText(UnitSystem.toTwoDecimalString(pl));
        } else if (editText.getId() == R.id.editStarterGravityP2) {
            double sg = recipe.gravityToPoints(gravityInputs.gravityP2);
            gravitySG2Input.setText(UnitSystem.toTwoDecimalString(sg));
        } else if (editText.getId() == R.id.editStarterGravitySG2) {
            double pl = Recipe.sgToPlato(1d + gravityInputs.gravitySG2 / 1000d);
            gravityP2Input.setText(UnitSystem.toTwoDecimalString(pl));
        } else if (editText.getId() == R.id.editStarterGravityP3) {
            double sg = recipe.gravityToPoints(gravityInputs.gravityP3);
            gravitySG3Input.setText(UnitSystem.toTwoDecimalString(sg));
        } else if (editText.getId() == R.id.editStarterGravitySG3) {
            double pl = Recipe.sgToPlato(1d + gravityInputs.gravitySG3 / 1000d);
            gravityP3Input.setText(UnitSystem.toTwoDecimalString(pl));
        }
    }

    /**
     * Nothing happens on focus loss. Every update is driven by text edits or by button presses.
     */
    @Override
    public void onFocusLost(EditText editText) {

    }

    /**
     * Plain holder for the six starter gravity values. Its private constructor means only this
     * panel creates it, through the gravityInputs field.
     */
    public class GravityInputs {
        public double gravitySG3;
        public double gravitySG2;
        public double gravitySG1;
        public double gravityP1;
        public double gravityP2;
        public double gravityP3;

        private GravityInputs() {}
    }
}
