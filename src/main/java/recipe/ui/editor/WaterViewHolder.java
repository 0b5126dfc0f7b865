/*
 * Drives the recipe tab that holds a steps list and a water-chemistry calculator, keeping its many
 * views in step with recipe.waterProfile. The constructor finds every view and wires the switches,
 * spinners, buttons and tabs. It then pairs each input editor with a named waterProfile field
 * through FieldBindingWatcher, with this holder as the listener. User edits reach onTextEdited,
 * which may update an ion balance and then calls refreshRecipe; that marks the recipe busy and
 * runs recalculate, which derives every computed value and writes it back to the display editors
 * and labels. Spinners and the mash and sparge switches carry a view tag so that callbacks caused
 * by the initial programmatic setup skip the busy-marking refresh.
 */
package recipe.ui.editor;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import app.brewing.FieldBindingWatcher;
import app.brewing.EditTextListener;
import app.database.RecipeDatabase;
import app.model.WaterTargets;
import app.options.ItemType;
import app.options.UnitSystem;
import app.options.water.AcidType;
import app.brewing.core.options.water.IonType;
import app.options.water.WaterDilution;
import app.recipe.ui.RecipeTabHolder;

import common.base.util.math.NumberUtils;

import util.android.res.color.ColorStrings;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;
import dev.bradavio.brewersbook.recipe.Recipe;
import dev.bradavio.brewersbook.recipe.RecipeActivity;

import java.util.ArrayList;

/**
 * View holder of the recipe activity tab with the steps and the water calculation.
 */
public class WaterViewHolder extends RecipeTabHolder implements EditTextListener {

    /**
     * Taken from the activity at construction. The reference is final, but its waterProfile and
     * data are read and written by nearly every method here.
     */
    public final Recipe recipe;

    /**
     * Set by casting the constructor's context, so constructing the holder with any context that
     * is not a RecipeActivity throws ClassCastException.
     */
    public RecipeActivity activity;

    /**
     * Min and max ion ranges for the chosen style, used only by ionRangeHtml. It holds a default
     * WaterTargets until the water-calc switch runs loadWaterStyle, which replaces the whole
     * object.
     */
    public WaterTargets waterStyle = new WaterTargets();

    /**
     * Appended directly after "color=#" inside the font tags built by ionRangeHtml, so the string
     * must be in a form that the tag accepts after a '#'.
     */
    public final String redColor = ColorStrings.fromColorRes(R.color.red);

    public final String greenColor = ColorStrings.fromColorRes(R.color.green);

    /**
     * Appended after the signed balance value in balanceSText or balanceTText when that balance is
     * more than 0.25 away from zero.
     */
    public final String wrongInputsMessage;

    /**
     * Combined with the temperature unit label in bind, giving text of the form "<label>, <unit>".
     */
    public final String tempLabel;

    /**
     * First of eight labels that recalculate picks by SO4_Cl_k, from below 0.4 (this one) up to
     * 9.0 and above (tooBitterLabel), each wrapped by formatSulfateRatioHtml.
     */
    public final String tooMaltyLabel;

    public final String veryMaltyLabel;

    public final String maltyLabel;

    public final String balancedLabel;

    public final String slightlyBitterLabel;

    public final String bitterLabel;

    public final String veryBitterLabel;

    public final String tooBitterLabel;

    //region TextViews
    public final TextView expectRealAttenuText;

    /**
     * Filled with recipe.data.expectApparentAttenu by updateAttenuationLabels, as two decimals
     * followed by " %".
     */
    public final TextView expectApparentAttenuText;

    /**
     * Filled with recipe.data.fermentLevel by updateAttenuationLabels, as two decimals followed by
     * " %".
     */
    public final TextView limitAttenuText;

    public final TextView tempText;

    /**
     * Shows mashpH with two decimals. recalculate colours it red outside 5.4 to 5.6 and green
     * inside that range, both ends included.
     */
    public final TextView mashPhText;

    /**
     * Unit label for the mash acid amount: R.string.g when the acid's ordinal is 3, otherwise
     * R.string.ml. acidSunitText follows the same rule for acidS.
     */
    public final TextView acidMunitText;

    public final TextView acidSunitText;

    /**
     * Shows waterProfile.nameS. It is written only when the water-calc switch turns on, not by
     * recalculate.
     */
    public final TextView waterNameSText;

    public final TextView waterNameTText;

    /**
     * Shows waterStyle.mName, set by updateStyleLabels.
     */
    public final TextView styleWaterNameText;

    /**
     * One of six style range labels, each rendered from ionRangeHtml with its min and max coloured
     * against the blended total.
     */
    public final TextView caStyleText;

    public final TextView mgStyleText;

    public final TextView naStyleText;

    public final TextView clStyleText;

    public final TextView so4StyleText;

    public final TextView hco3StyleText;

    /**
     * Visible only after an edit of the S ion editors leaves |balanceS| above 0.25. onTextEdited
     * sets its text, its colour and its visibility together.
     */
    public final TextView balanceSText;

    public final TextView balanceTText;

    /**
     * Shown while waterProfile.totalWaterError is true, which recalculate sets when mash plus
     * sparge volume exceeds the total volume.
     */
    public final TextView waterTotalErrorText;

    /**
     * Says Required unless the rounded sparge acid amount is exactly zero.
     */
    public final TextView spargeAcidReqText;

    /**
     * Holds a plain sulfate message or an HTML label with the rounded ratio, chosen in
     * recalculate.
     */
    public final TextView sulClRatioText;

    /**
     * Tapping it toggles CaClM_di between 0 and 1, recalculates, and swaps the label between the
     * plain and dihydrate calcium chloride names.
     */
    public final TextView calciumChlorideMText;

    public final TextView calciumChlorideSText;
    //endregion

    //region TextViews unit
    public final TextView volUnit1Text;

    public final TextView volUnit2Text;

    public final TextView volUnit3Text;

    public final TextView volUnit4Text;

    public final TextView volUnit5Text;
    //endregion

    //region Edit texts
    public final EditText totalWaterEdit;

    public final EditText waterMashEdit;

    public final EditText waterSpargeEdit;

    /**
     * Bound to dilutedPercM, the percentage of mashV that recalculate turns into dilutedVolM.
     */
    public final EditText dilutedPercMEdit;

    public final EditText dilutedPercSEdit;

    /**
     * Not bound to a field. recalculate writes dilutedVolM here with two decimals.
     */
    public final EditText dilutedVolMEdit;

    public final EditText dilutedVolSEdit;

    public final EditText acidStrengthMEdit;

    /**
     * Bound to acidAmoM. An edit here or in acidStrengthMEdit triggers calcAcidAddition in
     * onTextEdited before the general refresh.
     */
    public final EditText acidAmoMEdit;

    public final EditText acidStrengthSEdit;

    /**
     * Not bound. recalculate writes the computed sparge acid amount here, so typing into it does
     * not change the model.
     */
    public final EditText acidAmoSEdit;

    /**
     * Shows acidAmoStsp, the sparge acid amount multiplied by its teaspoon factor in recalculate.
     */
    public final EditText acidAmoStspEdit;

    /**
     * Shows acidAmoMtsp, which this holder only displays and never computes itself.
     */
    public final EditText acidAmoMtspEdit;

    /**
     * Bound to phS. When phS is not above phT, recalculate sets both sparge acid amounts to zero.
     */
    public final EditText phSEdit;

    public final EditText phTEdit;

    /**
     * First of six editors for the S ion profile. Any of them, once edited, makes onTextEdited
     * recompute balanceS.
     */
    public final EditText caSEdit;

    public final EditText naSEdit;

    public final EditText mgSEdit;

    public final EditText clSEdit;

    public final EditText so4SEdit;

    public final EditText hco3SEdit;

    /**
     * First of six editors for the T ion profile. Any of them, once edited, makes onTextEdited
     * recompute balanceT.
     */
    public final EditText caTEdit;

    public final EditText naTEdit;

    public final EditText mgTEdit;

    public final EditText clTEdit;

    public final EditText so4TEdit;

    public final EditText hco3TEdit;

    /**
     * Shows CaD = CaTo − CaT, coloured red when zero or above and blue when below zero. The other
     * D editors follow the same rule.
     */
    public final EditText caDEdit;

    public final EditText naDEdit;

    public final EditText mgDEdit;

    public final EditText clDEdit;

    public final EditText so4DEdit;

    public final EditText hco3DEdit;

    /**
     * Shows CaM, read from the profile after calcMashSalts and calcMashWater have run in
     * recalculate.
     */
    public final EditText caMEdit;

    public final EditText naMEdit;

    public final EditText mgMEdit;

    public final EditText clMEdit;

    public final EditText so4MEdit;

    public final EditText hco3MEdit;

    /**
     * Shows CaSp, read from the profile after calcSpargeSalts has run in recalculate.
     */
    public final EditText caSpEdit;

    public final EditText naSpEdit;

    public final EditText mgSpEdit;

    public final EditText clSpEdit;

    public final EditText so4SpEdit;

    public final EditText hco3SpEdit;

    /**
     * Shows CaTo, the volume-weighted blend that recalculate computes.
     */
    public final EditText caToEdit;

    public final EditText naToEdit;

    public final EditText mgToEdit;

    public final EditText clToEdit;

    public final EditText so4ToEdit;

    public final EditText hco3ToEdit;

    //endregion

    //region Mash water editors
    public final EditText gypsumEdit;

    public final EditText caClEdit;

    public final EditText mgSO4Edit;

    public final EditText mgClEdit;

    public final EditText naClEdit;

    public final EditText chalkEdit;

    public final EditText sodaEdit;

    public final EditText limeEdit;
    //endregion

    //region Sparge water editors
    public final EditText gypsum2Edit;

    public final EditText caCl2Edit;

    public final EditText mgSO42Edit;

    public final EditText mgCl2Edit;

    public final EditText naCl2Edit;

    public final EditText chalk2Edit;

    public final EditText soda2Edit;

    public final EditText lime2Edit;
    //endregion

    //region Layouts
    public final LinearLayout stepsGroup;

    /**
     * Visible when tab 1 is selected, hidden for tab 0.
     */
    public final ScrollView waterGroup;

    /**
     * Shown or hidden by the water-calc switch according to recipe.waterCalc.
     */
    public final LinearLayout waterCalcGroup;

    /**
     * Shown while spargeSwitch is checked. Both the switch listener and recalculate set this
     * visibility.
     */
    public final LinearLayout saltSpargeGroup;

    public final LinearLayout saltMashGroup;

    //endregion

    public final Spinner dilutedMSpinner;

    public final Spinner dilutedSSpinner;

    /**
     * Selects the mash AcidType. Picking CITRIC forces acidStrenM to 100.
     */
    public final Spinner acidMSpinner;

    public final Spinner acidSSpinner;

    /**
     * Checked exactly when mashV should be non-zero. Unchecking zeroes mashV, and checking with
     * mashV at zero restores recipe.data.mashWaterVol.
     */
    public final Switch mashSwitch;

    public final Switch spargeSwitch;

    /**
     * This {@link FloatingActionButton} can be tapped to create a new step.
     */
    public final FloatingActionButton addStepButton;

    /**
     * ImageButton for selecting source water profile.
     */
    public final ImageButton sourceWaterButton;

    /**
     * ImageButton for selecting style water profile.
     */
    public final ImageButton styleWaterButton;

    /**
     * Looks up strings and views, then installs every listener. It then sets initial spinner,
     * switch and tab states, attaches the field watchers, and finally calls bind() and
     * recalculate(). The order matters: the water-calc listener fires inside this constructor
     * before the spinners and switches are assigned, so that listener must not touch them. The
     * field watchers are created after all programmatic setText calls of the setup.
     */
    public WaterViewHolder(Context context, View itemView) {
        super(itemView);
        activity = (RecipeActivity) context;
        recipe = activity.recipe;
        wrongInputsMessage = activity.getString(R.string.WrongWaterInputs);
        tempLabel = activity.getString(R.string.Temp);
        // looked up but not used
        String strFermentabilityLevel = activity.getString(R.string.FermentabilityLevel);
        String strEstimatedRealAttenuation = activity.getString(R.string.EstimatedRealAttenuation);
        String strEstimatedApparentAttenuation = activity.getString(R.string.EstimatedApparentAttenuation);

        tooMaltyLabel = activity.getString(R.string.TooMalty);
        veryMaltyLabel = activity.getString(R.string.VeryMalty);
        maltyLabel = activity.getString(R.string.Malty);
        balancedLabel = activity.getString(R.string.Balanced);
        slightlyBitterLabel = activity.getString(R.string.SlightlyBitter);
        bitterLabel = activity.getString(R.string.Bitter);
        veryBitterLabel = activity.getString(R.string.VeryBitter);
        tooBitterLabel = activity.getString(R.string.TooBitter);

        stepsGroup = itemView.findViewById(R.id.groupSteps);
        waterGroup = itemView.findViewById(R.id.groupWater);

        expectRealAttenuText = itemView.findViewById(R.id.textExpectRealAttenu);
        expectApparentAttenuText = itemView.findViewById(R.id.textExpectApparentAttenu);
        limitAttenuText = itemView.findViewById(R.id.textLimitAttenu);
        tempText = itemView.findViewById(R.id.textTemp);
        mashPhText = itemView.findViewById(R.id.textMashPh);
        acidMunitText = itemView.findViewById(R.id.textAcidMunit);
        acidSunitText = itemView.findViewById(R.id.textAcidSunit);
        waterNameSText = itemView.findViewById(R.id.textWaterNameS);
        waterNameTText = itemView.findViewById(R.id.textWaterNameT);
        styleWaterNameText = itemView.findViewById(R.id.textStyleWaterName);
        caStyleText = itemView.findViewById(R.id.textCaStyle);
        mgStyleText = itemView.findViewById(R.id.textMgStyle);
        naStyleText = itemView.findViewById(R.id.textNaStyle);
        clStyleText = itemView.findViewById(R.id.textClStyle);
        so4StyleText = itemView.findViewById(R.id.textSO4Style);
        hco3StyleText = itemView.findViewById(R.id.textHCO3Style);
        balanceSText = itemView.findViewById(R.id.textBalanceS);
        balanceTText = itemView.findViewById(R.id.textBalanceT);
        waterTotalErrorText = itemView.findViewById(R.id.textWaterTotalError);
        spargeAcidReqText = itemView.findViewById(R.id.textSpargeAcidReq);
        sulClRatioText = itemView.findViewById(R.id.textSulClRatio);
        calciumChlorideMText = itemView.findViewById(R.id.textCLM);
        // A value of 0 becomes 1 and any other value becomes 0. refreshRecipe runs before the
        // label update so the salts are recomputed with the new form.
        calciumChlorideMText.setOnClickListener(v -> {
            recipe.waterProfile.CaClM_di = recipe.waterProfile.CaClM_di == 0 ? 1 : 0;
            refreshRecipe();
            updateCalciumChlorideLabels();
        });
        calciumChlorideSText = itemView.findViewById(R.id.textCLS);
        calciumChlorideSText.setOnClickListener(v -> {
            // Same toggle for the sparge side, using CaClS_di.
            recipe.waterProfile.CaClS_di = recipe.waterProfile.CaClS_di == 0 ? 1 : 0;
            refreshRecipe();
            updateCalciumChlorideLabels();
        });
        volUnit1Text = itemView.findViewById(R.id.textVolUnit1);
        volUnit2Text = itemView.findViewById(R.id.textVolUnit2);
        volUnit3Text = itemView.findViewById(R.id.textVolUnit3);
        volUnit4Text = itemView.findViewById(R.id.textVolUnit4);
        volUnit5Text = itemView.findViewById(R.id.textVolUnit5);

        totalWaterEdit = itemView.findViewById(R.id.editTotalWater);
        waterMashEdit = itemView.findViewById(R.id.editWaterMash);
        waterSpargeEdit = itemView.findViewById(R.id.editWaterSparge);
        dilutedPercMEdit = itemView.findViewById(R.id.editDilutedPercentM);
        dilutedPercSEdit = itemView.findViewById(R.id.editDilutedPercentS);
        dilutedVolMEdit = itemView.findViewById(R.id.editDilutedVolM);
        dilutedVolSEdit = itemView.findViewById(R.id.editDilutedVolS);
        acidStrengthMEdit = itemView.findViewById(R.id.editAcidSternM);
        acidAmoMEdit = itemView.findViewById(R.id.editAcidAmoM);
        acidStrengthSEdit = itemView.findViewById(R.id.editAcidSternS);
        acidAmoSEdit = itemView.findViewById(R.id.editAcidAmoS);
        acidAmoStspEdit = itemView.findViewById(R.id.editAcidAmoStsp);
        acidAmoMtspEdit = itemView.findViewById(R.id.editAcidAmoMtsp);
        phSEdit = itemView.findViewById(R.id.editPhS);
        phTEdit = itemView.findViewById(R.id.editPhT);
        EditText caEdit = itemView.findViewById(R.id.editCa);
        EditText naEdit = itemView.findViewById(R.id.editNa);
        EditText mgEdit = itemView.findViewById(R.id.editMg);
        EditText clEdit = itemView.findViewById(R.id.editCl);
        EditText so4Edit = itemView.findViewById(R.id.editSO4);
        EditText hco3Edit = itemView.findViewById(R.id.editHCO3);
        caSEdit = itemView.findViewById(R.id.editCaS);
        naSEdit = itemView.findViewById(R.id.editNaS);
        mgSEdit = itemView.findViewById(R.id.editMgS);
        clSEdit = itemView.findViewById(R.id.editClS);
        so4SEdit = itemView.findViewById(R.id.editSO4S);
        hco3SEdit = itemView.findViewById(R.id.editHCO3S);
        caTEdit = itemView.findViewById(R.id.editCaT);
        naTEdit = itemView.findViewById(R.id.editNaT);
        mgTEdit = itemView.findViewById(R.id.editMgT);
        clTEdit = itemView.findViewById(R.id.editClT);
        so4TEdit = itemView.findViewById(R.id.editSO4T);
        hco3TEdit = itemView.findViewById(R.id.editHCO3T);
        caDEdit = itemView.findViewById(R.id.editCaD);
        naDEdit = itemView.findViewById(R.id.editNaD);
        mgDEdit = itemView.findViewById(R.id.editMgD);
        clDEdit = itemView.findViewById(R.id.editClD);
        so4DEdit = itemView.findViewById(R.id.editSO4D);
        hco3DEdit = itemView.findViewById(R.id.editHCO3D);
        caMEdit = itemView.findViewById(R.id.editCaM);
        naMEdit = itemView.findViewById(R.id.editNaM);
        mgMEdit = itemView.findViewById(R.id.editMgM);
        clMEdit = itemView.findViewById(R.id.editClM);
        so4MEdit = itemView.findViewById(R.id.editSO4M);
        hco3MEdit = itemView.findViewById(R.id.editHCO3M);
        caSpEdit = itemView.findViewById(R.id.editCaSp);
        naSpEdit = itemView.findViewById(R.id.editNaSp);
        mgSpEdit = itemView.findViewById(R.id.editMgSp);
        clSpEdit = itemView.findViewById(R.id.editClSp);
        so4SpEdit = itemView.findViewById(R.id.editSO4Sp);
        hco3SpEdit = itemView.findViewById(R.id.editHCO3Sp);
        caToEdit = itemView.findViewById(R.id.editCaTo);
        naToEdit = itemView.findViewById(R.id.editNaTo);
        mgToEdit = itemView.findViewById(R.id.editMgTo);
        clToEdit = itemView.findViewById(R.id.editClTo);
        so4ToEdit = itemView.findViewById(R.id.editSO4To);
        hco3ToEdit = itemView.findViewById(R.id.editHCO3To);
        gypsumEdit = itemView.findViewById(R.id.editGypsum);
        caClEdit = itemView.findViewById(R.id.editCaCl);
        mgSO4Edit = itemView.findViewById(R.id.editMgSO);
        mgClEdit = itemView.findViewById(R.id.editMgCl);
        naClEdit = itemView.findViewById(R.id.editNaCl);
        chalkEdit = itemView.findViewById(R.id.editChalk);
        sodaEdit = itemView.findViewById(R.id.editSoda);
        limeEdit = itemView.findViewById(R.id.editLime);
        gypsum2Edit = itemView.findViewById(R.id.editGypsum2);
        caCl2Edit = itemView.findViewById(R.id.editCaCl2);
        mgSO42Edit = itemView.findViewById(R.id.editMgSO2);
        mgCl2Edit = itemView.findViewById(R.id.editMgCl2);
        naCl2Edit = itemView.findViewById(R.id.editNaCl2);
        chalk2Edit = itemView.findViewById(R.id.editChalk2);
        soda2Edit = itemView.findViewById(R.id.editSoda2);
        lime2Edit = itemView.findViewById(R.id.editLime2);

        waterCalcGroup = itemView.findViewById(R.id.groupWaterCalc);
        saltSpargeGroup = itemView.findViewById(R.id.groupSaltSparge);
        saltMashGroup = itemView.findViewById(R.id.groupSaltMash);

        Switch waterCalcSwitch = itemView.findViewById(R.id.switchWaterCalc);
        // Runs on every checked-state change, including the programmatic one below. When switched
        // on, it reloads the style ranges, recomputes both salt sets and copies every stored
        // profile value into the editors. The field watchers are attached only later in the
        // constructor, so these setText calls made during construction do not reach onTextEdited
        // through them.
        waterCalcSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // check for changes as Recipe.setBusy(true) would update affected fragments as well
            if (recipe.waterCalc != isChecked) {
                recipe.setBusy(true, activity);
            }
            recipe.waterCalc = isChecked;
            Recipe.WaterProfile waterProfile = recipe.waterProfile;
            // Defaults a zero total from the recipe's brew data, for example 20 + 12 = 32 for mash
            // and sparge volumes of 20 and 12.
            if (waterProfile.totalV == 0) {
                Recipe.BrewData data = recipe.data;
                waterProfile.totalV = data.mashWaterVol + data.spargeWaterVol;
            }
            if (isChecked) {
                loadWaterStyle();
                // Both salt calculations get the volume passed through UnitSystem.convertGallons
                // with the recipe's unit system.
                recipe.calcMashSalts(UnitSystem.convertGallons(recipe.waterProfile.mashV, recipe.data.unit));
                recipe.calcSpargeSalts(UnitSystem.convertGallons(recipe.waterProfile.spargeV, recipe.data.unit));
                updateCalciumChlorideLabels();
                waterNameSText.setText(recipe.waterProfile.nameS);
                waterNameTText.setText(recipe.waterProfile.nameT);
                waterMashEdit.setText(recipe.formatVolume(recipe.waterProfile.mashV));
                waterMashEdit.setText(recipe.formatVolume(recipe.waterProfile.mashV));
                waterSpargeEdit.setText(recipe.formatVolume(recipe.waterProfile.spargeV));
                totalWaterEdit.setText(recipe.formatVolume(recipe.waterProfile.totalV));
                dilutedPercMEdit.setText(UnitSystem.toWholeString(recipe.waterProfile.dilutedPercM));
                dilutedPercSEdit.setText(UnitSystem.toWholeString(recipe.waterProfile.dilutedPercS));
                acidStrengthMEdit.setText(UnitSystem.toWholeString(recipe.waterProfile.acidStrenM));
                acidAmoMEdit.setText(UnitSystem.toOneDecimalString(recipe.waterProfile.acidAmoM));
                acidStrengthSEdit.setText(UnitSystem.toWholeString(recipe.waterProfile.acidStrenS));
                acidAmoSEdit.setText(UnitSystem.toOneDecimalString(recipe.waterProfile.acidAmoS));
                phSEdit.setText(UnitSystem.toTwoDecimalString(recipe.waterProfile.phS));
                phTEdit.setText(UnitSystem.toTwoDecimalString(recipe.waterProfile.phT));
                caSEdit.setText(UnitSystem.toWholeString(recipe.waterProfile.CaS));
                mgSEdit.setText(UnitSystem.toWholeString(recipe.waterProfile.MgS));
                naSEdit.setText(UnitSystem.toWholeString(recipe.waterProfile.NaS));
                clSEdit.setText(UnitSystem.toWholeString(recipe.waterProfile.ClS));
                so4SEdit.setText(UnitSystem.toWholeString(recipe.waterProfile.SO4S));
                hco3SEdit.setText(UnitSystem.toWholeString(recipe.waterProfile.HCO3S));
                caTEdit.setText(UnitSystem.toWholeString(recipe.waterProfile.CaT));
                mgTEdit.setText(UnitSystem.toWholeString(recipe.waterProfile.MgT));
                naTEdit.setText(UnitSystem.toWholeString(recipe.waterProfile.NaT));
                clTEdit.setText(UnitSystem.toWholeString(recipe.waterProfile.ClT));
                so4TEdit.setText(UnitSystem.toWholeString(recipe.waterProfile.SO4T));
                hco3TEdit.setText(UnitSystem.toWholeString(recipe.waterProfile.HCO3T));
                gypsumEdit.setText(UnitSystem.toOneDecimalString(recipe.waterProfile.GypM));
                caClEdit.setText(UnitSystem.toOneDecimalString(recipe.waterProfile.CaClM));
                mgSO4Edit.setText(UnitSystem.toOneDecimalString(recipe.waterProfile.MgSO4M));
                mgClEdit.setText(UnitSystem.toOneDecimalString(recipe.waterProfile.MgClM));
                naClEdit.setText(UnitSystem.toOneDecimalString(recipe.waterProfile.NaClM));
                chalkEdit.setText(UnitSystem.toOneDecimalString(recipe.waterProfile.ChalkM));
                sodaEdit.setText(UnitSystem.toOneDecimalString(recipe.waterProfile.SodaM));
                limeEdit.setText(UnitSystem.toOneDecimalString(recipe.waterProfile.LimeM));
                gypsum2Edit.setText(UnitSystem.toOneDecimalString(recipe.waterProfile.GypS));
                caCl2Edit.setText(UnitSystem.toOneDecimalString(recipe.waterProfile.CaClS));
                mgSO42Edit.setText(UnitSystem.toOneDecimalString(recipe.waterProfile.MgSO4S));
                mgCl2Edit.setText(UnitSystem.toOneDecimalString(recipe.waterProfile.MgClS));
                naCl2Edit.setText(UnitSystem.toOneDecimalString(recipe.waterProfile.NaClS));
                chalk2Edit.setText(UnitSystem.toOneDecimalString(recipe.waterProfile.ChalkS));
                soda2Edit.setText(UnitSystem.toOneDecimalString(recipe.waterProfile.SodaS));
                lime2Edit.setText(UnitSystem.toOneDecimalString(recipe.waterProfile.LimeS));
            }
            // Uses recipe.waterCalc, which was just set to isChecked, so it matches the switch.
            waterCalcGroup.setVisibility(recipe.waterCalc ? View.VISIBLE : View.GONE);
        });
        // CompoundButton calls the listener only when the checked state actually changes, so a
        // recipe whose waterCalc equals the switch's current state skips the block above and keeps
        // the layout's own visibility for waterCalcGroup.
        waterCalcSwitch.setChecked(recipe.waterCalc);

        dilutedMSpinner = itemView.findViewById(R.id.spinnerDilutedM);
        // The adapter order comes from WaterDilution.displayNames(), and positions are turned back
        // into values with fromIndex, so those two must agree for the round trip to hold. The
        // other three spinners rely on the same pairing.
        ArrayAdapter<String> dilutedMAdapter = new ArrayAdapter<>(MyApp.appContext, R.layout.spinner12, WaterDilution.displayNames());
        dilutedMAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dilutedMSpinner.setAdapter(dilutedMAdapter);

        dilutedSSpinner = itemView.findViewById(R.id.spinnerDilutedS);
        ArrayAdapter<String> dilutedSAdapter = new ArrayAdapter<>(MyApp.appContext, R.layout.spinner12, WaterDilution.displayNames());
        dilutedSAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dilutedSSpinner.setAdapter(dilutedSAdapter);

        acidMSpinner = itemView.findViewById(R.id.spinnerAcidM);
        ArrayAdapter<String> acidMAdapter = new ArrayAdapter<>(MyApp.appContext, R.layout.spinner12, AcidType.displayNames());
        acidMAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        acidMSpinner.setAdapter(acidMAdapter);

        acidSSpinner = itemView.findViewById(R.id.spinnerAcidS);
        ArrayAdapter<String> acidSAdapter = new ArrayAdapter<>(MyApp.appContext, R.layout.spinner12, AcidType.displayNames());
        acidSAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        acidSSpinner.setAdapter(acidSAdapter);

        // fill up tags because setSelection() will fire the OnItemSelectedListener()
        dilutedMSpinner.setTag(1);
        dilutedSSpinner.setTag(1);
        acidMSpinner.setTag(1);
        acidSSpinner.setTag(1);

        // Spinner delivers onItemSelected later, during layout, after the listeners below are
        // attached. The first callback therefore arrives with the tag still set and skips
        // refreshRecipe.
        dilutedMSpinner.setSelection(recipe.waterProfile.dilutedM.index());
        dilutedSSpinner.setSelection(recipe.waterProfile.dilutedS.index());
        acidMSpinner.setSelection(recipe.waterProfile.acidM.index());
        acidSSpinner.setSelection(recipe.waterProfile.acidS.index());

        dilutedMSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The model is updated even on the skipped first callback. Only the refresh is
                // suppressed, and the tag is cleared so later user picks do refresh.
                recipe.waterProfile.dilutedM = WaterDilution.fromIndex(i);
                if (dilutedMSpinner.getTag() == null) {
                    refreshRecipe();
                }
                dilutedMSpinner.setTag(null);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        dilutedSSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                recipe.waterProfile.dilutedS = WaterDilution.fromIndex(i);
                if (dilutedSSpinner.getTag() == null) {
                    refreshRecipe();
                }
                dilutedSSpinner.setTag(null);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        acidMSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                recipe.waterProfile.acidM = AcidType.fromIndex(i);
                // Forced on every selection of CITRIC, including the initial programmatic one,
                // before any refresh.
                if (recipe.waterProfile.acidM == AcidType.CITRIC) {
                    recipe.waterProfile.acidStrenM = 100;
                }
                if (acidMSpinner.getTag() == null) {
                    refreshRecipe();
                }
                acidMSpinner.setTag(null);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        acidSSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Unlike the mash spinner, no strength is forced for any sparge acid type.
                recipe.waterProfile.acidS = AcidType.fromIndex(i);
                if (acidSSpinner.getTag() == null) {
                    refreshRecipe();
                }
                acidSSpinner.setTag(null);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        mashSwitch = itemView.findViewById(R.id.switchMash);
        spargeSwitch = itemView.findViewById(R.id.switchSparge);
        // With a null tag (the first programmatic check) it only recalculates, without marking the
        // recipe busy; once the tag is set, every later toggle goes through refreshRecipe. The tag
        // is set at the end, so only the first invocation can take the quiet path.
        mashSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            saltMashGroup.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            if (!isChecked) {
                recipe.waterProfile.mashV = 0;
            }
            if (isChecked && recipe.waterProfile.mashV == 0) {
                recipe.waterProfile.mashV = recipe.data.mashWaterVol;
                // Rewrites the three volume editors so the restored mashV becomes visible.
                showWaterVolumes(this);
            }
            if (mashSwitch.getTag() == null) {
                recalculate();
            } else {
                refreshRecipe();
            }
            mashSwitch.setTag(1);
        });
        // Example: with the switch initially unchecked and mashV 0, the comparison is false !=
        // true, so the tag is set, and setChecked(false) below fires nothing. With mashV 8, no tag
        // is set, and setChecked(true) fires the listener on its quiet recalculate path.
        if (mashSwitch.isChecked() != (recipe.waterProfile.mashV == 0)) {
            mashSwitch.setTag(1);
        }
        mashSwitch.setChecked(recipe.waterProfile.mashV > 0.0);

        // Mirrors the mash switch for spargeV and recipe.data.spargeWaterVol, with the same tag
        // rules.
        spargeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            saltSpargeGroup.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            if (!isChecked) {
                recipe.waterProfile.spargeV = 0;
            }
            if (isChecked && recipe.waterProfile.spargeV == 0) {
                recipe.waterProfile.spargeV = recipe.data.spargeWaterVol;
                showWaterVolumes(this);
            }
            if (spargeSwitch.getTag() == null) {
                recalculate();
            } else {
                refreshRecipe();
            }
            spargeSwitch.setTag(1);
        });
        // Same check as for the mash switch: the tag is preset unless the upcoming setChecked will
        // fire the listener.
        if (spargeSwitch.isChecked() != (recipe.waterProfile.spargeV == 0)) {
            spargeSwitch.setTag(1);
        }
        spargeSwitch.setChecked(recipe.waterProfile.spargeV > 0.0);

        // Set up the user interface
        activity.stepRecycler = itemView.findViewById(R.id.StepsListView);
        activity.stepRecycler.setAdapter(activity.stepAdapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.activity);
        activity.stepRecycler.setLayoutManager(linearLayoutManager);

        addStepButton = itemView.findViewById(R.id.flyButtonAddStep);
        // Passes -1 to the activity's step dialog.
        addStepButton.setOnClickListener(view -> activity.showStepDialog(-1));

        // show/hide step group on tab selected.
        TabLayout tabLayout = itemView.findViewById(R.id.tabLayout);
        // Position 0 shows the steps and calls bind(), which refreshes unit labels and
        // recalculates. Position 1 only swaps visibility. Any other position and any reselect or
        // unselect changes nothing.
        TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        stepsGroup.setVisibility(View.VISIBLE);
                        waterGroup.setVisibility(View.GONE);
                        bind();
                        break;
                    case 1:
                        stepsGroup.setVisibility(View.GONE);
                        waterGroup.setVisibility(View.VISIBLE);
                        break;
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        };
        tabLayout.addOnTabSelectedListener(tabListener);

        sourceWaterButton = itemView.findViewById(R.id.buttonPickSourceWater);
        // Both pick buttons bounce and hand selection to the activity with their ItemType. The
        // results come back through the activity, not through this holder.
        sourceWaterButton.setOnClickListener(view -> {
            view.startAnimation(MyApp.bounceAnimation);
            activity.onSelect(ItemType.WATER_PROFILE);
        });

        ImageButton targetWaterButton = itemView.findViewById(R.id.buttonPickTargetWater);
        targetWaterButton.setOnClickListener(view -> {
            view.startAnimation(MyApp.bounceAnimation);
            activity.onSelect(ItemType.WATER_TARGET);
        });

        styleWaterButton = itemView.findViewById(R.id.buttonPickStyleWater);
        // The style names are read once from the water_style table, ordered by _id, and kept in
        // _db.names. Later taps reuse that list even if the table changes. The chosen position is
        // handled by StyleDialogListener, which receives this holder.
        styleWaterButton.setOnClickListener(view -> {
            view.startAnimation(MyApp.bounceAnimation);
            final RecipeDatabase _db = MyApp.purchaseHelper;
            if (_db.names == null) {
                _db.names = new ArrayList<>();
                Cursor cursor = _db.db.query("water_style", null, null, null, null, null, "_id", null);
                while (cursor.moveToNext()) {
                    _db.names.add(cursor.getString(cursor.getColumnIndex("name")));
                }
                cursor.close();
            }
            ArrayList<String> namesList = _db.names;
            String[] names = new String[namesList.size()];
            namesList.toArray(names);
            // show dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.StyleWaterPorfile));
            StyleDialogListener listener = new StyleDialogListener(this);
            builder.setItems(names, listener);
            builder.create().show();
        });

        //region Bind Editors
        //region volumes, source and target water
        new FieldBindingWatcher(totalWaterEdit, FieldBindingWatcher.BindingType.DOUBLE, recipe.waterProfile, "totalV", this);
        new FieldBindingWatcher(waterSpargeEdit, FieldBindingWatcher.BindingType.DOUBLE, recipe.waterProfile, "spargeV", this);
        new FieldBindingWatcher(waterMashEdit, FieldBindingWatcher.BindingType.DOUBLE, recipe.waterProfile, "mashV", this);
        new FieldBindingWatcher(caSEdit, FieldBindingWatcher.BindingType.DOUBLE, recipe.waterProfile, "CaS", this);
        new FieldBindingWatcher(mgSEdit, FieldBindingWatcher.BindingType.DOUBLE, recipe.waterProfile, "MgS", this);
        new FieldBindingWatcher(naSEdit, FieldBindingWatcher.BindingType.DOUBLE, recipe.waterProfile, "NaS", this);
        new FieldBindingWatcher(clSEdit, FieldBindingWatcher.BindingType.DOUBLE, recipe.waterProfile, "ClS", this);
        new FieldBindingWatcher(so4SEdit, FieldBindingWatcher.BindingType.DOUBLE, recipe.waterProfile, "SO4S", this);
        new FieldBindingWatcher(hco3SEdit, FieldBindingWatcher.BindingType.DOUBLE, recipe.waterProfile, "HCO3S", this);
        new FieldBindingWatcher(caTEdit, FieldBindingWatcher.BindingType.DOUBLE, recipe.waterProfile, "CaT", this);
        new FieldBindingWatcher(mgTEdit, FieldBindingWatcher.BindingType.DOUBLE, recipe.waterProfile, "MgT", this);
        new FieldBindingWatcher(naTEdit, FieldBindingWatcher.BindingType.DOUBLE, recipe.waterProfile, "NaT", this);
        new FieldBindingWatcher(clTEdit, FieldBindingWatcher.BindingType.DOUBLE, recipe.waterProfile, "ClT", this);
        new FieldBindingWatcher(so4TEdit, FieldBindingWatcher.BindingType.DOUBLE, recipe.waterProfile, "SO4T", this);
        new FieldBindingWatcher(hco3TEdit, FieldBindingWatcher.BindingType.DOUBLE, recipe.waterProfile, "HCO3T", this);
        //endregion

        //region mash water
        new FieldBindingWatcher(gypsumEdit, FieldBindingWatcher.BindingType.DOUBLE, recipe.waterProfile, "GypM", this);
        new FieldBindingWatcher(caClEdit, FieldBindingWatcher.BindingType.DOUBLE, recipe.waterProfile, "CaClM", this);
        new FieldBindingWatcher(mgClEdit, FieldBindingWatcher.BindingType.DOUBLE, recipe.waterProfile, "MgClM", this);
        new FieldBindingWatcher(mgSO4Edit, FieldBindingWatcher.BindingType.DOUBLE, recipe.waterProfile, "MgSO4M", this);
        new FieldBindingWatcher(naClEdit, FieldBindingWatcher.BindingType.DOUBLE, recipe.waterProfile, "NaClM", this);
        new FieldBindingWatcher(chalkEdit, FieldBindingWatcher.BindingType.DOUBLE, recipe.waterProfile, "ChalkM", this);
        new FieldBindingWatcher(sodaEdit, FieldBindingWatcher.BindingType.DOUBLE, recipe.waterProfile, "SodaM", this);
        new FieldBindingWatcher(limeEdit, FieldBindingWatcher.BindingType.DOUBLE, recipe.waterProfile, "LimeM", this);
        //endregion

        //region sparge water
        new FieldBindingWatcher(gypsum2Edit, FieldBindingWatcher.BindingType.DOUBLE, recipe.waterProfile, "GypS", this);
        new FieldBindingWatcher(caCl2Edit, FieldBindingWatcher.BindingType.DOUBLE, recipe.waterProfile, "CaClS", this);
        new FieldBindingWatcher(mgCl2Edit, FieldBindingWatcher.BindingType.DOUBLE, recipe.waterProfile, "MgClS", this);
        new FieldBindingWatcher(mgSO42Edit, FieldBindingWatcher.BindingType.DOUBLE, recipe.waterProfile, "MgSO4S", this);
        new FieldBindingWatcher(naCl2Edit, FieldBindingWatcher.BindingType.DOUBLE, recipe.waterProfile, "NaClS", this);
        new FieldBindingWatcher(chalk2Edit, FieldBindingWatcher.BindingType.DOUBLE, recipe.waterProfile, "ChalkS", this);
        new FieldBindingWatcher(soda2Edit, FieldBindingWatcher.BindingType.DOUBLE, recipe.waterProfile, "SodaS", this);
        new FieldBindingWatcher(lime2Edit, FieldBindingWatcher.BindingType.DOUBLE, recipe.waterProfile, "LimeS", this);
        //endregion

        //region diluted water
        new FieldBindingWatcher(dilutedPercMEdit, FieldBindingWatcher.BindingType.DOUBLE, recipe.waterProfile, "dilutedPercM", this);
        new FieldBindingWatcher(dilutedPercSEdit, FieldBindingWatcher.BindingType.DOUBLE, recipe.waterProfile, "dilutedPercS", this);
        //endregion

        //region acid
        new FieldBindingWatcher(acidStrengthMEdit, FieldBindingWatcher.BindingType.INT, recipe.waterProfile, "acidStrenM", this);
        new FieldBindingWatcher(acidAmoMEdit, FieldBindingWatcher.BindingType.DOUBLE, recipe.waterProfile, "acidAmoM", this);
        new FieldBindingWatcher(acidStrengthSEdit, FieldBindingWatcher.BindingType.INT, recipe.waterProfile, "acidStrenS", this);
        //endregion

        //region PH
        new FieldBindingWatcher(phSEdit, FieldBindingWatcher.BindingType.DOUBLE, recipe.waterProfile, "phS", this);
        new FieldBindingWatcher(phTEdit, FieldBindingWatcher.BindingType.DOUBLE, recipe.waterProfile, "phT", this);
        //endregion
        //endregion

        bind();
        recalculate();
    }

    /**
     * Static helper used after a switch restores a default volume. It formats mashV, spargeV and
     * totalV with the recipe's volume formatting.
     */
    public static void showWaterVolumes(WaterViewHolder holder) {
        holder.waterMashEdit.setText(holder.recipe.formatVolume(holder.recipe.waterProfile.mashV));
        holder.waterSpargeEdit.setText(holder.recipe.formatVolume(holder.recipe.waterProfile.spargeV));
        holder.totalWaterEdit.setText(holder.recipe.formatVolume(holder.recipe.waterProfile.totalV));
    }

    @Override
    public void bind() {
        String unitStr = UnitSystem.volumeLabel(recipe.data.unit);
        volUnit1Text.setText(unitStr);
        volUnit2Text.setText(unitStr);
        volUnit3Text.setText(unitStr);
        volUnit4Text.setText(unitStr);
        volUnit5Text.setText(unitStr);
        tempText.setText(tempLabel + ", " + UnitSystem.temperatureLabel(recipe.data.unit));
        recalculate();
        updateAttenuationLabels();
    }

    /**
     * Builds a fresh WaterTargets from the water_style row whose _id is styleID. Column names such
     * as so_min and hco_min feed the SO4 and HCO3 bounds. It then recolours the range labels, but
     * it does not recalculate, so the colours compare against the blended totals from the last
     * recalculate.
     */
    public final void loadWaterStyle() {
        final RecipeDatabase _db = MyApp.purchaseHelper;

        int styleID = recipe.waterProfile.styleID;
        // Only the row whose _id equals styleID is read. With no match the profile keeps
        // WaterTargets defaults. The result replaces this holder's waterStyle, not
        // recipe.waterProfile.
        Cursor cursor = _db.db.query("water_style", null, "_id=?", new String[] { String.valueOf(styleID) }, null, null, null, null);
        WaterTargets profile = new WaterTargets();
        while (cursor.moveToNext()) {
            profile.mName = cursor.getString(cursor.getColumnIndex("name"));
            profile.CaMin = cursor.getDouble(cursor.getColumnIndex("ca_min"));
            profile.MgMin = cursor.getDouble(cursor.getColumnIndex("mg_min"));
            profile.NaMin = cursor.getDouble(cursor.getColumnIndex("na_min"));
            profile.ClMin = cursor.getDouble(cursor.getColumnIndex("cl_min"));
            profile.SO4Min = cursor.getDouble(cursor.getColumnIndex("so_min"));
            profile.HCO3Min = cursor.getDouble(cursor.getColumnIndex("hco_min"));
            profile.CaMax = cursor.getDouble(cursor.getColumnIndex("ca_max"));
            profile.MgMax = cursor.getDouble(cursor.getColumnIndex("mg_max"));
            profile.NaMax = cursor.getDouble(cursor.getColumnIndex("na_max"));
            profile.ClMax = cursor.getDouble(cursor.getColumnIndex("cl_max"));
            profile.SO4Max = cursor.getDouble(cursor.getColumnIndex("so_max"));
            profile.HCO3Max = cursor.getDouble(cursor.getColumnIndex("hco_max"));
        }
        cursor.close();
        waterStyle = profile;
        updateStyleLabels();
    }

    /**
     * Recomputes every derived water value in a fixed order: diluted volumes, salts, volume check,
     * blended ions, differences, sulfate ratio, mash acid, sparge acid and mash water. It then
     * writes the results into the display editors and labels. It does not mark the recipe busy;
     * refreshRecipe adds that for user-driven changes.
     */
    public final void recalculate() {
        saltMashGroup.setVisibility(mashSwitch.isChecked() ? View.VISIBLE : View.GONE);
        saltSpargeGroup.setVisibility(spargeSwitch.isChecked() ? View.VISIBLE : View.GONE);

        // Example: mashV 20 and dilutedPercM 25 give 20 × 25 / 100 = 5.00, rounded to two
        // decimals.
        recipe.waterProfile.dilutedVolM = NumberUtils.round(recipe.waterProfile.mashV * recipe.waterProfile.dilutedPercM / 100.0, 2);
        recipe.waterProfile.dilutedVolS = NumberUtils.round(recipe.waterProfile.spargeV * recipe.waterProfile.dilutedPercS / 100.0, 2);

        recipe.calcMashSalts(UnitSystem.convertGallons(recipe.waterProfile.mashV, recipe.data.unit));

        recipe.calcSpargeSalts(UnitSystem.convertGallons(recipe.waterProfile.spargeV, recipe.data.unit));

        UnitSystem.convertGallons(recipe.waterProfile.totalV, recipe.data.unit);

        // Volume that belongs to neither mash nor sparge. Example: total 32, mash 20 and sparge 10
        // give 2.00, while mash 25 and sparge 10 give −3.00, which flags the error.
        double totalSteps = NumberUtils.round(recipe.waterProfile.totalV - recipe.waterProfile.mashV - recipe.waterProfile.spargeV, 2);
        // Used as a 0 or 1 multiplier, so an over-committed total sets every blended ion below to
        // zero instead of to a mixed value.
        double totalError = totalSteps < 0 ? 0 : 1;
        recipe.waterProfile.totalWaterError = totalError == 0;

        // Volume-weighted mean of mash, sparge and remaining S water. Example: CaM 80 × 20 + CaSp
        // 40 × 10 + CaS 30 × 2 = 2060, divided by totalV 32 gives 64.375. With totalV 0 and both
        // volumes 0, this is 0/0, which is NaN in Java.
        recipe.waterProfile.CaTo = (recipe.waterProfile.CaM * recipe.waterProfile.mashV + recipe.waterProfile.CaSp * recipe.waterProfile.spargeV + recipe.waterProfile.CaS * (totalSteps)) * totalError / recipe.waterProfile.totalV;
        recipe.waterProfile.MgTo = (recipe.waterProfile.MgM * recipe.waterProfile.mashV + recipe.waterProfile.MgSp * recipe.waterProfile.spargeV + recipe.waterProfile.MgS * (totalSteps)) * totalError / recipe.waterProfile.totalV;
        recipe.waterProfile.NaTo = (recipe.waterProfile.NaM * recipe.waterProfile.mashV + recipe.waterProfile.NaSp * recipe.waterProfile.spargeV + recipe.waterProfile.NaS * (totalSteps)) * totalError / recipe.waterProfile.totalV;
        recipe.waterProfile.ClTo = (recipe.waterProfile.ClM * recipe.waterProfile.mashV + recipe.waterProfile.ClSp * recipe.waterProfile.spargeV + recipe.waterProfile.ClS * (totalSteps)) * totalError / recipe.waterProfile.totalV;
        recipe.waterProfile.SO4To = (recipe.waterProfile.SO4M * recipe.waterProfile.mashV + recipe.waterProfile.SO4Sp * recipe.waterProfile.spargeV + recipe.waterProfile.SO4S * (totalSteps)) * totalError / recipe.waterProfile.totalV;
        recipe.waterProfile.HCO3To = (recipe.waterProfile.HCO3M * recipe.waterProfile.mashV + recipe.waterProfile.HCO3Sp * recipe.waterProfile.spargeV + recipe.waterProfile.HCO3S * (totalSteps)) * totalError / recipe.waterProfile.totalV;

        recipe.waterProfile.CaTo = NumberUtils.normalize(recipe.waterProfile.CaTo);
        recipe.waterProfile.MgTo = NumberUtils.normalize(recipe.waterProfile.MgTo);
        recipe.waterProfile.NaTo = NumberUtils.normalize(recipe.waterProfile.NaTo);
        recipe.waterProfile.ClTo = NumberUtils.normalize(recipe.waterProfile.ClTo);
        recipe.waterProfile.SO4To = NumberUtils.normalize(recipe.waterProfile.SO4To);
        recipe.waterProfile.HCO3To = NumberUtils.normalize(recipe.waterProfile.HCO3To);

        // Positive differences mean the blend is above the T values. They are displayed red for
        // zero and above, blue below zero.
        recipe.waterProfile.CaD = recipe.waterProfile.CaTo - recipe.waterProfile.CaT;
        recipe.waterProfile.MgD = recipe.waterProfile.MgTo - recipe.waterProfile.MgT;
        recipe.waterProfile.NaD = recipe.waterProfile.NaTo - recipe.waterProfile.NaT;
        recipe.waterProfile.ClD = recipe.waterProfile.ClTo - recipe.waterProfile.ClT;
        recipe.waterProfile.SO4D = recipe.waterProfile.SO4To - recipe.waterProfile.SO4T;
        recipe.waterProfile.HCO3D = recipe.waterProfile.HCO3To - recipe.waterProfile.HCO3T;

        recipe.waterProfile.SO4_Cl_sum = recipe.waterProfile.SO4To + recipe.waterProfile.ClTo;
        // A zero chloride total stands in as 10, which lands in the top band. Rounding happens
        // before the band checks: 150 / 76 = 1.97 rounds to 2.0 and reads as bitter, not slightly
        // bitter.
        recipe.waterProfile.SO4_Cl_k = recipe.waterProfile.ClTo == 0 ? 10 : recipe.waterProfile.SO4To / recipe.waterProfile.ClTo;
        recipe.waterProfile.SO4_Cl_k = NumberUtils.round(recipe.waterProfile.SO4_Cl_k, 1);

        // Mash acid is delegated to Recipe with the current acid type and amount. onTextEdited may
        // already have called it once for the same edit.
        recipe.calcAcidAddition(recipe.waterProfile.acidM, recipe.waterProfile.acidAmoM);

        Recipe.WaterProfile profile = recipe.waterProfile;
        AcidType acidType = profile.acidS;
        // No sparge acid when phS is not above phT, and both stored amounts are reset to zero
        // rather than left at earlier results.
        if (profile.phS <= profile.phT) {
            profile.acidAmoS = 0;
            profile.acidAmoStsp = 0;
        } else {
            // alkalinity of the sparge water as CaCO3
            double alkalinity = profile.HCO3Sp * 50.0 / 61.0;
            double pkA1;
            double pkA2 = 20.0;
            double pkA3;
            double molarWeight;
            double density;
            // Cases 1 to 3 are chosen by ordinal, so reordering AcidType changes which constants
            // apply. A pK of 20.0 makes 10^(phT − 20) negligible, so case 1 acts as a single-step
            // acid. Any other ordinal gets all-zero constants, giving a zero molarWeight and
            // acidMass and a zero density.
            switch (acidType.ordinal()) {
                case 1:
                    pkA1 = 3.86;
                    density = Recipe.SG_L(profile.acidStrenS);
                    molarWeight = 90.08;
                    pkA3 = 20.0;
                    break;
                case 2:
                    pkA1 = 2.12;
                    pkA2 = 7.2;
                    pkA3 = 12.44;
                    molarWeight = 98.0;
                    density = Recipe.SG_PH(profile.acidStrenS);
                    break;
                case 3:
                    pkA1 = 3.14;
                    pkA2 = 4.77;
                    pkA3 = 6.39;
                    molarWeight = 192.13;
                    density = 1480.0;
                    break;
                default:
                    pkA1 = 0.0;
                    pkA2 = 0.0;
                    pkA3 = 0.0;
                    molarWeight = 0.0;
                    density = 0.0;
                    break;
            }
            // carbonate species at the sparge water pH
            double ratio1S = Math.pow(10.0, profile.phS - 6.38);
            double ratio2S = ratio1S * Math.pow(10.0, profile.phS - 10.33);
            double sumS = ratio1S + 1.0 + ratio2S;
            double carbonicS = 1.0 / sumS;
            double carbonateS = ratio2S / sumS;
            // carbonate species at pH 4.3
            double ratio1End = Math.pow(10.0, -2.08);
            double ratio2End = ratio1End * Math.pow(10.0, -6.03);
            double sumEnd = ratio1End + 1.0 + ratio2End;
            // carbonate species at the target pH
            double ratio1T = Math.pow(10.0, profile.phT - 6.38);
            double ratio2T = ratio1T * Math.pow(10.0, profile.phT - 10.33);
            double sumT = ratio1T + 1.0 + ratio2T;
            double chargeChange = Math.pow(10.0, -profile.phT) + (carbonateS - ratio2T / sumT + (1.0 / sumT - carbonicS));
            // acidDemand combines the hydrogen-ion change between phS and phT with the carbonate
            // shift and the alkalinity term, then adds 0.01.
            double acidDemand = (Math.pow(10.0, -profile.phS) + chargeChange) * (carbonateS - ratio2End / sumEnd + alkalinity / 50.0 / (1.0 / sumEnd - carbonicS)) + 0.01;
            // dissociation of the acid at the target pH
            double acidRatio1 = Math.pow(10.0, profile.phT - pkA1);
            double acidRatio2 = Math.pow(10.0, profile.phT - pkA2);
            double acidRatio3 = Math.pow(10.0, profile.phT - pkA3);
            double acidRatio12 = acidRatio2 * acidRatio1;
            double acidRatio123 = acidRatio3 * acidRatio12;
            double acidFraction = 1.0 / (acidRatio1 + 1.0 + acidRatio12 + acidRatio123);
            // The denominator weights the one-, two- and three-step dissociated fractions by 1, 2
            // and 3, so acidDemand is divided by the protons released per molecule and then
            // multiplied by molarWeight and by the converted sparge volume.
            double acidMass = UnitSystem.convertGallons(profile.spargeV, recipe.data.unit)
                    * (acidDemand / (acidRatio123 * acidFraction * 3.0 + (acidRatio12 * acidFraction * 2.0 + acidRatio1 * acidFraction)) * molarWeight);
            double amount;
            double teaspoonFactor;
            // Ordinal 3 is converted by dividing by 1000, matching its gram unit label, with
            // teaspoon factor 0.2. Example: acidMass 2000 gives 2.0 and 0.4 tsp. Other types
            // divide by strength times density, so a zero density yields 0.0/0.0, which is NaN,
            // before normalize.
            if (acidType.ordinal() != 3) {
                amount = acidMass / (profile.acidStrenS / 100.0 * density);
                profile.acidAmoS = amount;
                teaspoonFactor = 0.2029;
            } else {
                amount = acidMass / 1000.0;
                profile.acidAmoS = amount;
                teaspoonFactor = 0.2;
            }
            profile.acidAmoStsp = amount * teaspoonFactor;
            // Both values are normalized, but only acidAmoS is rounded to one decimal. The
            // teaspoon value keeps full precision and is shortened only when displayed.
            profile.acidAmoS = NumberUtils.normalize(profile.acidAmoS);
            profile.acidAmoStsp = NumberUtils.normalize(profile.acidAmoStsp);
            profile.acidAmoS = NumberUtils.round(profile.acidAmoS, 1);
        }

        // Runs after the acid and salt steps and before the display block, so the values read
        // below reflect it.
        recipe.calcMashWater(activity.grainList.items, true);

        caMEdit.setText(UnitSystem.toWholeString(recipe.waterProfile.CaM));
        mgMEdit.setText(UnitSystem.toWholeString(recipe.waterProfile.MgM));
        naMEdit.setText(UnitSystem.toWholeString(recipe.waterProfile.NaM));
        clMEdit.setText(UnitSystem.toWholeString(recipe.waterProfile.ClM));
        so4MEdit.setText(UnitSystem.toWholeString(recipe.waterProfile.SO4M));
        hco3MEdit.setText(UnitSystem.toWholeString(recipe.waterProfile.HCO3M));

        caSpEdit.setText(UnitSystem.toWholeString(recipe.waterProfile.CaSp));
        mgSpEdit.setText(UnitSystem.toWholeString(recipe.waterProfile.MgSp));
        naSpEdit.setText(UnitSystem.toWholeString(recipe.waterProfile.NaSp));
        clSpEdit.setText(UnitSystem.toWholeString(recipe.waterProfile.ClSp));
        so4SpEdit.setText(UnitSystem.toWholeString(recipe.waterProfile.SO4Sp));
        hco3SpEdit.setText(UnitSystem.toWholeString(recipe.waterProfile.HCO3Sp));

        caToEdit.setText(UnitSystem.toWholeString(recipe.waterProfile.CaTo));
        mgToEdit.setText(UnitSystem.toWholeString(recipe.waterProfile.MgTo));
        naToEdit.setText(UnitSystem.toWholeString(recipe.waterProfile.NaTo));
        clToEdit.setText(UnitSystem.toWholeString(recipe.waterProfile.ClTo));
        so4ToEdit.setText(UnitSystem.toWholeString(recipe.waterProfile.SO4To));
        hco3ToEdit.setText(UnitSystem.toWholeString(recipe.waterProfile.HCO3To));

        caMEdit.setText(UnitSystem.toWholeString(recipe.waterProfile.CaM));
        mgMEdit.setText(UnitSystem.toWholeString(recipe.waterProfile.MgM));
        naMEdit.setText(UnitSystem.toWholeString(recipe.waterProfile.NaM));
        clMEdit.setText(UnitSystem.toWholeString(recipe.waterProfile.ClM));
        so4MEdit.setText(UnitSystem.toWholeString(recipe.waterProfile.SO4M));
        hco3MEdit.setText(UnitSystem.toWholeString(recipe.waterProfile.HCO3M));

        // The difference editors use toWholeStringOrDefault with "" as the default, unlike the
        // other ion editors.
        caDEdit.setText(UnitSystem.toWholeStringOrDefault(recipe.waterProfile.CaD, ""));
        mgDEdit.setText(UnitSystem.toWholeStringOrDefault(recipe.waterProfile.MgD, ""));
        naDEdit.setText(UnitSystem.toWholeStringOrDefault(recipe.waterProfile.NaD, ""));
        clDEdit.setText(UnitSystem.toWholeStringOrDefault(recipe.waterProfile.ClD, ""));
        so4DEdit.setText(UnitSystem.toWholeStringOrDefault(recipe.waterProfile.SO4D, ""));
        hco3DEdit.setText(UnitSystem.toWholeStringOrDefault(recipe.waterProfile.HCO3D, ""));

        caDEdit.setTextColor(recipe.waterProfile.CaD >= 0 ? Color.parseColor("#FF0000") : Color.parseColor("#0000FF"));
        mgDEdit.setTextColor(recipe.waterProfile.MgD >= 0 ? Color.parseColor("#FF0000") : Color.parseColor("#0000FF"));
        naDEdit.setTextColor(recipe.waterProfile.NaD >= 0 ? Color.parseColor("#FF0000") : Color.parseColor("#0000FF"));
        clDEdit.setTextColor(recipe.waterProfile.ClD >= 0 ? Color.parseColor("#FF0000") : Color.parseColor("#0000FF"));
        so4DEdit.setTextColor(recipe.waterProfile.SO4D >= 0 ? Color.parseColor("#FF0000") : Color.parseColor("#0000FF"));
        hco3DEdit.setTextColor(recipe.waterProfile.HCO3D >= 0 ? Color.parseColor("#FF0000") : Color.parseColor("#0000FF"));

        dilutedVolMEdit.setText(UnitSystem.toTwoDecimalString(recipe.waterProfile.dilutedVolM));
        dilutedVolSEdit.setText(UnitSystem.toTwoDecimalString(recipe.waterProfile.dilutedVolS));

        acidAmoSEdit.setText(UnitSystem.toOneDecimalString(recipe.waterProfile.acidAmoS));
        acidAmoStspEdit.setText(UnitSystem.toOneDecimalString(recipe.waterProfile.acidAmoStsp));
        acidAmoMtspEdit.setText(UnitSystem.toOneDecimalString(recipe.waterProfile.acidAmoMtsp));

        // Compares the rounded value, so an amount of 0.04 becomes 0.0 and reads as not required.
        spargeAcidReqText.setText(recipe.waterProfile.acidAmoS == 0 ? R.string.NotRequired : R.string.Required);

        mashPhText.setText(UnitSystem.toTwoDecimalString(recipe.waterProfile.mashpH));
        mashPhText.setTextColor(recipe.waterProfile.mashpH > 5.6 || recipe.waterProfile.mashpH < 5.4 ? Color.parseColor("#FF0000") : Color.parseColor("#00FF00"));

        // the acid with ordinal 3 is measured in grams, all others in millilitres
        if (recipe.waterProfile.acidM.ordinal() != 3) {
            acidMunitText.setText(R.string.ml);
        } else {
            acidMunitText.setText(R.string.g);
        }

        if (recipe.waterProfile.acidS.ordinal() != 3) {
            acidSunitText.setText(R.string.ml);
        } else {
            acidSunitText.setText(R.string.g);
        }

        waterTotalErrorText.setVisibility(recipe.waterProfile.totalWaterError ? View.VISIBLE : View.GONE);

        // The total checks come first: SO4 60 with Cl 30 has a ratio of 2.0 but a sum of 90, so it
        // shows too little sulfate. A NaN ratio matches none of the branches and leaves the
        // previous text.
        if (recipe.waterProfile.SO4_Cl_sum < 100) {
            sulClRatioText.setText(R.string.TooLittleSulfate);
        } else if (recipe.waterProfile.SO4_Cl_sum > 400) {
            sulClRatioText.setText(activity.getString(R.string.TooMuchSulfate));
        } else if (recipe.waterProfile.SO4_Cl_k < 0.4) {
            sulClRatioText.setText(Html.fromHtml(formatSulfateRatioHtml(tooMaltyLabel)));
        } else if (recipe.waterProfile.SO4_Cl_k < 0.6) {
            sulClRatioText.setText(Html.fromHtml(formatSulfateRatioHtml(veryMaltyLabel)));
        } else if (recipe.waterProfile.SO4_Cl_k < 0.8) {
            sulClRatioText.setText(Html.fromHtml(formatSulfateRatioHtml(maltyLabel)));
        } else if (recipe.waterProfile.SO4_Cl_k < 1.5) {
            sulClRatioText.setText(Html.fromHtml(formatSulfateRatioHtml(balancedLabel)));
        } else if (recipe.waterProfile.SO4_Cl_k < 2.0) {
            sulClRatioText.setText(Html.fromHtml(formatSulfateRatioHtml(slightlyBitterLabel)));
        } else if (recipe.waterProfile.SO4_Cl_k < 4.0) {
            sulClRatioText.setText(Html.fromHtml(formatSulfateRatioHtml(bitterLabel)));
        } else if (recipe.waterProfile.SO4_Cl_k < 9.0) {
            sulClRatioText.setText(Html.fromHtml(formatSulfateRatioHtml(veryBitterLabel)));
        } else if (recipe.waterProfile.SO4_Cl_k >= 9.0) {
            sulClRatioText.setText(Html.fromHtml(formatSulfateRatioHtml(tooBitterLabel)));
        }
        // Recolours the style ranges against the blended totals just computed.
        updateStyleLabels();
    }

    @Override
    public void onTextEdited(EditText edit) {
        switch (edit.getId()) {
            case R.id.editAcidAmoM:
            case R.id.editAcidSternM:
                recipe.calcAcidAddition(recipe.waterProfile.acidM, recipe.waterProfile.acidAmoM);
                break;
            case R.id.editCaS:
            case R.id.editMgS:
            case R.id.editNaS:
            case R.id.editClS:
            case R.id.editSO4S:
            case R.id.editHCO3S:
                recipe.waterProfile.balanceS = Recipe.residualAlkalinity(recipe.waterProfile.CaS, recipe.waterProfile.MgS, recipe.waterProfile.NaS, recipe.waterProfile.ClS, recipe.waterProfile.SO4S, recipe.waterProfile.HCO3S);
                // Example: a balance of 0.3 shows "+0.3 <message>" in red, −0.3 shows "-0.3
                // <message>" in blue, and 0.2 hides the label. The number is concatenated as a raw
                // double, so it can show many digits.
                if (Math.abs(recipe.waterProfile.balanceS) > 0.25) {
                    balanceSText.setText((recipe.waterProfile.balanceS > 0 ? "+" : "") + recipe.waterProfile.balanceS + " " + wrongInputsMessage);
                    balanceSText.setTextColor(Color.parseColor(recipe.waterProfile.balanceS > 0 ? "#FF0000" : "#0000FF"));
                    balanceSText.setVisibility(View.VISIBLE);
                } else {
                    balanceSText.setVisibility(View.GONE);
                }
                break;
            case R.id.editCaT:
            case R.id.editMgT:
            case R.id.editNaT:
            case R.id.editClT:
            case R.id.editSO4T:
            case R.id.editHCO3T:
                recipe.waterProfile.balanceT = Recipe.residualAlkalinity(recipe.waterProfile.CaT, recipe.waterProfile.MgT, recipe.waterProfile.NaT, recipe.waterProfile.ClT, recipe.waterProfile.SO4T, recipe.waterProfile.HCO3T);
                if (Math.abs(recipe.waterProfile.balanceT) > 0.25) {
                    balanceTText.setText((recipe.waterProfile.balanceT > 0 ? "+" : "") + recipe.waterProfile.balanceT + " " + wrongInputsMessage);
                    balanceTText.setTextColor(Color.parseColor(recipe.waterProfile.balanceT > 0 ? "#FF0000" : "#0000FF"));
                    balanceTText.setVisibility(View.VISIBLE);
                } else {
                    balanceTText.setVisibility(View.GONE);
                }
                break;
        }
        refreshRecipe();
    }

    @Override
    public void onFocusLost(EditText edit) {
    }

    /**
     * Entry point for user-driven changes: it marks the recipe busy with the activity and then
     * recomputes everything. Setup paths call recalculate directly to avoid the busy flag.
     */
    public void refreshRecipe() {
        recipe.setBusy(true, activity);
        recalculate();
    }

    /**
     * Strictly greater: a value equal to the threshold is green.
     */
    public final String colorIfAbove(double value, double threshold) {
        return value > threshold ? redColor : greenColor;
    }

    /**
     * Strictly less: a value equal to the threshold is green.
     */
    public final String colorIfBelow(double value, double threshold) {
        return value < threshold ? redColor : greenColor;
    }

    /**
     * Example: the balanced label with a ratio of 1.2 gives "<b>Balanced</b> (1.2)", read through
     * Html.fromHtml.
     */
    public final String formatSulfateRatioHtml(String label) {
        return "<b>" + label + "</b> (" + UnitSystem.toOneDecimalString(recipe.waterProfile.SO4_Cl_k)
                + ")";
    }

    /**
     * A value of 0 selects the plain calcium chloride name; any other value selects the dihydrate
     * name.
     */
    public final void updateCalciumChlorideLabels() {
        calciumChlorideMText.setText(recipe.waterProfile.CaClM_di == 0
                ? R.string.CalciumChloride : R.string.CalciumChlorideDiHydrate);
        calciumChlorideSText.setText(recipe.waterProfile.CaClS_di == 0
                ? R.string.CalciumChloride : R.string.CalciumChlorideDiHydrate);
    }

    /**
     * Only displays values already held in recipe.data, with two decimals and a " %" suffix. It
     * computes nothing.
     */
    public void updateAttenuationLabels() {
        limitAttenuText.setText(UnitSystem.toTwoDecimalString(recipe.data.fermentLevel) + " %");
        expectApparentAttenuText.setText(UnitSystem.toTwoDecimalString(recipe.data.expectApparentAttenu) + " %");
        expectRealAttenuText.setText(UnitSystem.toTwoDecimalString(recipe.data.expectRealAttenu) + " %");
    }

    /**
     * Each label compares the current blended total with waterStyle's bounds, so it must run after
     * recalculate or loadWaterStyle to be current.
     */
    public final void updateStyleLabels() {
        styleWaterNameText.setText(waterStyle.mName);
        caStyleText.setText(Html.fromHtml(ionRangeHtml(IonType.CA)));
        mgStyleText.setText(Html.fromHtml(ionRangeHtml(IonType.MG)));
        naStyleText.setText(Html.fromHtml(ionRangeHtml(IonType.NA)));
        clStyleText.setText(Html.fromHtml(ionRangeHtml(IonType.CL)));
        so4StyleText.setText(Html.fromHtml(ionRangeHtml(IonType.SO4)));
        hco3StyleText.setText(Html.fromHtml(ionRangeHtml(IonType.HCO3)));
    }

    /**
     * Ordinals 0 to 5 select Ca, Mg, Na, Cl, SO4 and HCO3. The min is coloured red when the total
     * is below it, the max red when the total is above it. Example: CaTo 40 with bounds 50 and 150
     * shows the min red and the max green. The min is printed as a raw double and the max through
     * toWholeString.
     */
    public final String ionRangeHtml(IonType type) {
        switch (type.ordinal()) {
            case 0:
                return "<font " + " color=#" + colorIfBelow(recipe.waterProfile.CaTo,
                        waterStyle.CaMin) + ">" + waterStyle.CaMin
                        + "</font>-<font " + " color=#" + colorIfAbove(recipe.waterProfile.CaTo,
                        waterStyle.CaMax) + ">" + UnitSystem.toWholeString(waterStyle.CaMax);
            case 1:
                return "<font " + " color=#" + colorIfBelow(recipe.waterProfile.MgTo,
                        waterStyle.MgMin) + ">" + waterStyle.MgMin
                        + "</font>-<font " + " color=#" + colorIfAbove(recipe.waterProfile.MgTo,
                        waterStyle.MgMax) + ">" + UnitSystem.toWholeString(waterStyle.MgMax);
            case 2:
                return "<font " + " color=#" + colorIfBelow(recipe.waterProfile.NaTo,
                        waterStyle.NaMin) + ">" + waterStyle.NaMin
                        + "</font>-<font " + " color=#" + colorIfAbove(recipe.waterProfile.NaTo,
                        waterStyle.NaMax) + ">" + UnitSystem.toWholeString(waterStyle.NaMax);
            case 3:
                return "<font " + " color=#" + colorIfBelow(recipe.waterProfile.ClTo,
                        waterStyle.ClMin) + ">" + waterStyle.ClMin
                        + "</font>-<font " + " color=#" + colorIfAbove(recipe.waterProfile.ClTo,
                        waterStyle.ClMax) + ">" + UnitSystem.toWholeString(waterStyle.ClMax);
            case 4:
                return "<font " + " color=#" + colorIfBelow(recipe.waterProfile.SO4To,
                        waterStyle.SO4Min) + ">" + waterStyle.SO4Min
                        + "</font>-<font " + " color=#" + colorIfAbove(recipe.waterProfile.SO4To,
                        waterStyle.SO4Max) + ">" + UnitSystem.toWholeString(waterStyle.SO4Max);
            case 5:
                return "<font " + " color=#" + colorIfBelow(recipe.waterProfile.HCO3To,
                        waterStyle.HCO3Min) + ">" + waterStyle.HCO3Min
                        + "</font>-<font " + " color=#" + colorIfAbove(recipe.waterProfile.HCO3To,
                        waterStyle.HCO3Max) + ">" + UnitSystem.toWholeString(waterStyle.HCO3Max);
        }
        // Returned for any ordinal outside 0 to 5, giving an empty label.
        return "";
    }
}
