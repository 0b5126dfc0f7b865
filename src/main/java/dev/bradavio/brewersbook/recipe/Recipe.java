/*
 * Holds one brewing recipe and the arithmetic that derives its gravities, attenuation, bitterness,
 * color, carbonation, water volumes and water chemistry. load fills BrewData from one row of the
 * SQLite "recipe" table, or from preference defaults for a new recipe; ingredient lists are not
 * stored here but are passed into each calculation by the caller. The methods share results
 * through the data and waterProfile fields, so call order matters: recalculate runs fermentable
 * percentages, calcGravity (which fills the sugar totals through calcSugars), yeast and mash
 * fermentability, calcAttenuation, color and finally calcIbu, each reading what earlier steps
 * wrote. Volume helpers chain from batch volume to pre-boil, fermenter, bottling, mash and sparge
 * volumes, and the salt, dilution and acid methods feed the mash pH estimate in calcMashWater.
 */
package dev.bradavio.brewersbook.recipe;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import app.brewing.BooleanListener;
import app.database.RecipeDatabase;
import app.model.Adjunct;
import app.model.Hop;
import app.model.Malt;
import app.model.MashStep;
import app.model.Yeast;
import app.options.BrewMethod;
import app.options.CatalogType;
import app.options.FgMethod;
import app.options.GravityUnit;
import app.options.MeasureUnit;
import app.options.TargetVolume;
import app.options.UnitSystem;
import app.options.fermentation.CarbonType;
import app.options.yeast.YeastStep;
import app.grain.GrainCategory;
import app.grain.GrainType;
import app.grain.GrainUsage;
import app.hop.HopUsage;
import app.options.mash.MashRest;
import app.style.StyleGuide;
import app.options.water.AcidType;
import app.brewing.core.options.water.IonType;
import app.options.water.WaterDilution;
import app.recipe.grain.GrainListAdapter;
import recipe.ui.editor.StepListAdapter;
import app.recipe.yeast.YeastAdapter;
import common.base.util.math.NumberUtils;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * The inner classes are non-static, so each WaterProfile, YeastStarter and BrewData instance is
 * tied to the Recipe that created it. load replaces all three with fresh instances on every call,
 * which discards any previously computed values. Most fields are public and are written directly
 * by the calc methods rather than through setters.
 */
public class Recipe {

    //region --- DATA MODELS ---
    
    public class WaterProfile {
        /**
         * Salt additions ending in M go into the mash water and those ending in S into the sparge
         * water. calcMashSalts, calcSpargeSalts, calcAcidAddition and calcMashWater all read and
         * write this one instance. Fields marked transient hold computed results, which any
         * serializer that honours the transient modifier leaves out.
         */
        public int styleID = 1;
        /**
         * Selects the calcium chloride factors in calcMashSalts. A value of 0 uses 95.4 × 3.785
         * for calcium and 168.79 × 3.785 for chloride per unit of CaClM; any other value uses 71.9
         * and 127.26 instead.
         */
        public int CaClM_di = 0;           // Vybrana hustota CaCl roztoku
        /**
         * Makes the same factor choice for the sparge additions in calcSpargeSalts, applied to
         * CaClS.
         */
        public int CaClS_di = 0;           // Vybrana hustota CaCl roztoku
        /**
         * Each mash salt amount is multiplied by fixed per-ion factors and divided by the water
         * quantity handed to calcMashSalts. For example, GypM = 2 with quantity 20 adds 232.7775 ×
         * 2 / 20 ≈ 23.28 to calcium and 558.02255 × 2 / 20 ≈ 55.80 to sulfate.
         */
        public double GypM = 0;         // Mnozstvo prisady CaSO4 v mg/l do zakladnych vod
        public double CaClM = 0;        // Mnozstvo prisady CaCl v mg/l do zakladnych vod
        public double MgClM = 0;        // Mnozstvo prisady MgCl.6H2O v mg/l do zakladnych vod
        public double MgSO4M = 0;       // Mnozstvo prisady MgSO4.6H2O v mg/l do zakladnych vod
        public double NaClM = 0;        // Mnozstvo prisady NaCl v mg/l do zakladnych vod
        public double ChalkM = 0;       // Mnozstvo prisady CaCO3 v mg/l do zakladnych vod
        public double SodaM = 0;        // Mnozstvo prisady NaHCO3 v mg/l do zakladnych vod
        public double LimeM = 0;        // Mnozstvo prisady Ca(OH)2 v mg/l do zakladnych vod
        /**
         * Sparge counterparts of the mash salts above, consumed only by calcSpargeSalts with the
         * same factors.
         */
        public double GypS = 0;         // Mnozstvo prisady CaSO4 v mg/l do sparging vody
        public double CaClS = 0;        // Mnozstvo prisady CaCl v mg/l do sparging vody
        public double MgClS = 0;        // Mnozstvo prisady MgCl.6H2O v mg/l do sparging vody
        public double MgSO4S = 0;       // Mnozstvo prisady MgSO4.6H2O v mg/l do sparging vody
        public double NaClS = 0;        // Mnozstvo prisady NaCl v mg/l do sparging vody
        public double ChalkS = 0;       // Mnozstvo prisady CaCO3 v mg/l do sparging vody
        public double SodaS = 0;        // Mnozstvo prisady NaHCO3 v mg/l do sparging vody
        public double LimeS = 0;        // Mnozstvo prisady Ca(OH)2 v mg/l do sparging vody

        public String nameT = "";       // nazov cielovej vody
        public double CaT = 0;          // ciela hodnota iontu Ca v mg/l
        public double MgT = 0;          // ciela hodnota iontu Mg v mg/l
        public double NaT = 0;          // ciela hodnota iontu Na v mg/l
        public double ClT = 0;          // ciela hodnota iontu Cl v mg/l
        public double SO4T = 0;         // ciela hodnota iontu SO4 v mg/l
        public double HCO3T = 0;        // ciela hodnota iontu HCO3 v mg/l

        public String nameS = "";      // nazov zakladnej vody
        /**
         * Source water ions. calcMashSalts and calcSpargeSalts pass each one to calcDilutedIon as
         * the base value, and the SOURCE dilution type also reads them as the blending water.
         */
        public double CaS = 0;          // hodnota iontu Ca v mg/l zakladnej vody
        public double MgS = 0;          // hodnota iontu Mg v mg/l zakladnej vody
        public double NaS = 0;          // hodnota iontu Na v mg/l zakladnej vody
        public double ClS = 0;          // hodnota iontu Cl v mg/l zakladnej vody
        public double SO4S = 0;         // hodnota iontu SO4 v mg/l zakladnej vody
        public double HCO3S = 0;        // hodnota iontu HCO3 v mg/l zakladnej vody
        public transient double CaD = 0;         // hodnota iontu Ca v mg/l destilovanej vody
        public transient double MgD = 0;         // hodnota iontu Mg v mg/l destilovanej vody
        public transient double NaD = 0;         // hodnota iontu Na v mg/l destilovanej vody
        public transient double ClD = 0;         // hodnota iontu Cl v mg/l destilovanej vody
        public transient double SO4D = 0;        // hodnota iontu SO4 v mg/l destilovanej vody
        public transient double HCO3D = 0;       // hodnota iontu HCO3 v mg/l destilovanej vody
        
        public transient double balanceS = 0;
        public transient double balanceT = 0;

        /**
         * Written by calcMashSalts as the salt contribution plus the diluted source water, then
         * passed through normalize and capped at 999. calcMashWater reads HCO3M, CaM and MgM to
         * estimate mash pH, so calcMashSalts must run first for a current result.
         */
        public transient double CaM = 0;      // hodnota iontu Ca v mg/l v kazanovej vode
        public transient double MgM = 0;      // hodnota iontu Mg v mg/l v kazanovej vode
        public transient double NaM = 0;      // hodnota iontu Na v mg/l v kazanovej vode
        public transient double ClM = 0;      // hodnota iontu Cl v mg/l v kazanovej vode
        public transient double SO4M = 0;     // hodnota iontu SO4 v mg/l v kazanovej vode
        public transient double HCO3M = 0;    // hodnota iontu HCO3 v mg/l v kazanovej vode
        
        /**
         * Sparge water ions, filled by calcSpargeSalts the same way as the mash values and
         * likewise capped at 999.
         */
        public transient double CaSp = 0;     // hodnota iontu Ca v mg/l v sparging vode
        public transient double MgSp = 0;     // hodnota iontu Mg v mg/l v sparging vode
        public transient double NaSp = 0;     // hodnota iontu Na v mg/l v sparging vode
        public transient double ClSp = 0;     // hodnota iontu Cl v mg/l v sparging vode
        public transient double SO4Sp = 0;    // hodnota iontu SO4 v mg/l v sparging vode
        public transient double HCO3Sp = 0;   // hodnota iontu HCO3 v mg/l v sparging vode

        public transient double CaTo = 0;      // hodnota iontu Ca v mg/l v celkovej vode
        public transient double MgTo = 0;      // hodnota iontu Mg v mg/l v celkovej vode
        public transient double NaTo = 0;      // hodnota iontu Na v mg/l v celkovej vode
        public transient double ClTo = 0;      // hodnota iontu Cl v mg/l v celkovej vode
        public transient double SO4To = 0;     // hodnota iontu SO4 v mg/l v celkovej vode
        public transient double HCO3To = 0;    // hodnota iontu HCO3 v mg/l v celkovej vode

        public transient double SO4_Cl_k = 0;    // Sulfate-to-chloride koeficient
        public transient double SO4_Cl_sum = 0;

        /**
         * Written by calcMashWater only while Recipe.waterCalc is true. It stays 0 when mashV is
         * 0, and it becomes 0.1 when the pH formula goes negative.
         */
        public double mashpH = 0;       // hodnota pH kaly
        /**
         * Mash water volume in recipe units, converted with convertGallons before use. It is
         * separate from data.mashWaterVol, and calcMashWater does not copy one into the other. A
         * value of 0 makes calcAcidAddition store 0 alkalinity and makes the pH estimate store 0.
         */
        public double mashV = 0;        // Mash vody z kalkulacie
        public double spargeV = 0;      // Sparge vody z kalkulacie
        public double totalV = 0;       // Celkom vody z kalkulacie
        public transient boolean totalWaterError = false;    // Ak chyba voda k priprave kazanovej vody

        /**
         * NODILUTED makes calcDilutedIon return the source ion unchanged. Other types blend the
         * source ion with the dilution water in proportion to dilutedPercM.
         */
        public WaterDilution dilutedM = WaterDilution.NODILUTED;    //  Typ rediacej vody do kotla
        public WaterDilution dilutedS = WaterDilution.NODILUTED;    //  Typ rediacej vody pre sparging
        public transient double dilutedVolM = 0;           //  Akutalne mnozstvo rediacej vody
        public transient double dilutedVolS = 0;           //  Akutalne mnozstvo rediacej vody pre sparging
        /**
         * A percentage used as the linear blend weight in calcDilutedIon. Values outside 0 to 100
         * are not clamped there and extrapolate.
         */
        public double dilutedPercM = 0;            // percentualne zastupenie rediacej vody v kotli
        public double dilutedPercS = 0;            // percentualne zastupenie rediacej vody pri spargingu

        /**
         * calcAcidAddition takes the acid type as a parameter rather than reading this field, so
         * the caller decides which of these to pass.
         */
        public AcidType acidM = AcidType.NOACID;           //  Akutalna kyselina do kazanovej vody
        public AcidType acidS = AcidType.NOACID;           //  Akutalna kyselina do sparging vody
        /**
         * Percent strength used by calcAcidAddition for mash acid. The acid with ordinal 3
         * overwrites this field with 100 whenever it is calculated.
         */
        public int acidStrenM = 80;             //  Sila kyseliny (%)
        public int acidStrenS = 80;             //  Sila kyseliny (%)
        public double acidAmoM = 0;                //  Mnozstvo kyseliny do kazanovej vody
        public double acidAmoS = 0;                //  Mnozstvo kyseliny do sparging vody
        public transient double acidAmoStsp = 0;           //  kyselina pre sparging vodu
        /**
         * Set by calcAcidAddition to 0.2029 times the acid amount, or 0.2 times it for the acid
         * with ordinal 3. This happens before any other check, so the value is updated even when
         * mashV is 0.
         */
        public transient double acidAmoMtsp = 0;           //  kyselina pre kazanovu vodu
        /**
         * Usually negative. calcAcidAddition stores a negated value so that calcMashWater, which
         * adds it to HCO3M, lowers the alkalinity used for the mash pH.
         */
        public transient double acidAlcalinM = 0;          //  vypocitana zasaditost/kyslost od prisady kyseliny
        
        public double phS = 0;          // hodnota pH zakladnej vody
        public double phT = 0;          // hodnota pH cielovej vody
    }

    /**
     * Holds three starter stages with identical fields suffixed 1 to 3. No calculation in this
     * class reads or writes them apart from the constructor, which zeroes every field.
     */
    public class YeastStarter {
        public double starterGravity1;
        public double starterSize1;
        public double startingCells1;
        public int starterTime1;
        public double growRate1;
        public double endCellCount1;
        public double starterSugar1;
        public double resultingPitchRate1;

        public double starterGravity2;
        public double starterSize2;
        public double startingCells2;
        public int starterTime2;
        public double growRate2;
        public double endCellCount2;
        public double starterSugar2;
        public double resultingPitchRate2;

        public double starterGravity3;
        public double starterSize3;
        public double startingCells3;
        public int starterTime3;
        public double growRate3;
        public double endCellCount3;
        public double starterSugar3;
        public double resultingPitchRate3;
        
        public YeastStarter () {
            starterGravity1 = 0;
            starterSize1 = 0;
            startingCells1 = 0;
            starterTime1 = 0;
            growRate1 = 0;
            endCellCount1 = 0;
            starterSugar1 = 0;
            resultingPitchRate1 = 0;

            starterGravity2 = 0;
            starterSize2 = 0;
            startingCells2 = 0;
            starterTime2 = 0;
            growRate2 = 0;
            endCellCount2 = 0;
            starterSugar2 = 0;
            resultingPitchRate2 = 0;

            starterGravity3 = 0;
            starterSize3 = 0;
            startingCells3 = 0;
            starterTime3 = 0;
            growRate3 = 0;
            endCellCount3 = 0;
            starterSugar3 = 0;
            resultingPitchRate3 = 0;
        }
    }
    
    /**
     * Holds planned and measured brew values plus computed results. The _act fields hold
     * measurements that are only loaded here, except effect_act, which calcActualEffect writes.
     * Computed fields such as OG_SG, FG_SG and the sugar totals are not loaded from the database
     * and stay 0 until calcGravity and calcAttenuation run.
     */
    public class BrewData {

        public String name = "";
        public String teaser = "";
        public String tags = "";
        public String logo = "";
        public int fav = 0;
        public int num = 0;
        public String brewer = "";
        public UnitSystem unit;
        public String notes = "";
        /**
         * Seconds since the epoch, taken when the BrewData is created. load overwrites this field
         * and dateCreate with the stored values for an existing recipe.
         */
        public long date = System.currentTimeMillis() / 1000L; // timestamp of brew
        public long dateCreate = System.currentTimeMillis() / 1000L; // timestamp of create date
        public long dateUpdate = 0L; // timestamp of last update date
        
        public String tasteNote;
        public float tasteRating;

        public BrewMethod method = BrewMethod.ALL_GRAIN;    // Brew method
        public TargetVolume targetVolume = TargetVolume.KETTLE;  // Target Volume
        public int boilTime = 60;
        /**
         * Volume boiled off per hour of boil. calcPreBoilVol adds boilTime / 60 × boilOff, and
         * calcBoilTime divides the volume difference by boilOff, so a value of 0 makes
         * calcBoilTime return 0.
         */
        public double boilOff = 1.0;
        public double kettleLoss = 0.0;
        public double hopsLoss = 0.0;
        /**
         * Divisor for gravity, IBU, color and attenuation. When it is 0, calcGravity sets OG to 0,
         * calcIbu yields 0 and calcAttenuation leaves FG and ABV as they were. scaleBatch divides
         * by it, so it must be non-zero there.
         */
        public double bathVol = 0.0;        // batch volume - final volume
        /**
         * Stored 1.041 times larger than the net pre-boil volume. calcPreBoilVol multiplies by
         * 1.041, and calcGravity and calcBoilTime divide by 1.041 again before use.
         */
        public double bathPreBoilVol = 0.0; // pre-boil volume
        public double fermenterVol = 0.0;   // Fermenter total volume
        public double fermenterLoss = 0.0;
        public double bottlingVol = 0.0;    // Calculated for priming sugar
        /**
         * Efficiency in percent. calcSugars scales mashed grain and crystal extract by effect /
         * 100, and scaleToGravity replaces this value with the new efficiency after rescaling.
         */
        public double effect = 0.0;

        // ACTUAL DATA VALUES
        public int boilTime_act = 60;
        public double boilOff_act = 1.0;
        public double kettleLoss_act = 0.0;
        public double bathVol_act = 0.0;        // Actual batch volume
        public double bathPreBoilVol_act = 0.0; // Actual pre-boil volume
        public double fermenterVol_act = 0.0;   // Actual fermenter total volume
        public double fermenterLoss_act = 0.0;
        public double bottlingVol_act = 0.0;
        public double effect_act = 0.0;         // Actual percent efficiency brewhouse
        public double OG_act = 0.0;             // OG actual
        public double FG_act = 0.0;             // FG actual
        public double OG_pre_act = 0.0;         // pre boil OG actual
        // END OF ACTUAL DATA VALUES
        
        public double colorEBC;
        public double colorL;
        public double colorSRM;
        public double IBU;
        /**
         * calcMashWater multiplies this by grainMashTotal and divides the result by 4 in USA
         * units. A new recipe gets 3.0 in metric and 1.44 otherwise. grainAbsorb works the same
         * way in calcSpargeWater.
         */
        public double thickness = 0.0; // mash water per grain weight
        public double grainAbsorb = 0.0; // Absorbed water per grain weight
        public double mashWaterVol = 0.0; // calculated mash water
        public double spargeWaterVol = 0.0; // calculated sparge water
        public double totalWaterVol = 0.0; // calculated total water
        /**
         * Extract totals in metric weight, written by calcSugars. calcGravity passes their sum
         * with the batch volume to OG, and calcAttenuation ferments each group at a different
         * rate.
         */
        public double OmashSugar;           // base sugar value from grain
        public double OextSugar;            // base sugar value from extract
        public double OsimpleSugar;         // base sugar value from simple sugars
        public double OcaraSugar;           // base sugar value from crystal malts
        public double OnotFermentSugar;     // base non-fermentation sugar value
        /**
         * Extract left unfermented, as computed by calcAttenuation: all five sugar totals minus
         * the fermented part.
         */
        public double Fsugar;               // sugar left after fermentation
        public double OG_pre;               // preboil OG value
        public transient double OG_SG_pre;  // preboil OG value in SG
        public double OG_SG;                // base OG value in SG
        public double OG = 0.0;
        public double FG = 0.0;
        public double ABV;
        public double FG_SG;
        public double FG_suga;
        /**
         * Mash fermentability in percent, from calcMashFermentLevel. calcAttenuation substitutes
         * 88 when it is 0.
         */
        public double fermentLevel = 0.0;   // podla rmutovacich krokov
        public double yeastAttenu = 0.0;    // atenuacia kvasiniek
        public double expectSugarAttenu = 0.0;
        public double expectRealAttenu = 0.0;
        public double expectApparentAttenu = 0.0;

        public double carbonVol = 2.5;          // CO2 objem
        public String carbonNote = "";
        public CarbonType carbonType = CarbonType.BOTTLE_SUGAR;

        public double fermentablesTotal = 0.0; // celkove mnozstvo skvasitelnych surovin
        public double grainMashTotal = 0.0; // vypocitane mnozstvo varneho zrna v kazane
        public double targetPitchRate = 0.75; // miliony buniek / ml
        public double yeastAmount = 0.0; // amount of yeast in liquid/ml or amount of dry yeast in g
        public double cellsDensity = 0.0;
        public long yeastMfgDate = 0L;
        public double targetYeastAmount = 0.0; // amount of yeast in liquid/ml or amount of dry yeast in g
        public int yeastOld = 0;
        public int yeastLive = 0;
        public int yeastPitchType = 0;
        public double targetCells = 0.0;
        public double availableCells = 0.0;
        public double elevation = 0.0; // Nadmorska vyska
        /**
         * Whole degrees in the recipe's unit system. calcCarbonation treats every non-USA value as
         * Celsius, and convertUnits truncates the converted value to an int.
         */
        public int kegTemp = 10; // Teplota piva pri karbonizacii
        public double psi = 0.0; // PSI final
        public double bar = 0.0; // BAR final
        /**
         * Results of calcCarbonation. weightCO2 depends only on the target volumes, while the
         * sugar weights scale with the beer volume.
         */
        public transient double weightCO2 = 0.0; // weight of CO2 for priming sugar calculation
        public transient double sugaCO2 = 0.0; // weight of pure sucrose for priming sugar
        public transient double DMECO2 = 0.0; // weight of dry malt extract for priming sugar
        public transient double LMECO2 = 0.0; // weight of liquid malt extract for priming sugar
        public transient double dextrozaCO2 = 0.0; // weight of pure dextrose for priming sugar
        public transient double brawnSugaCO2 = 0.0; // weight of brown sugar for priming sugar
        
        public StyleGuide styleGuide = StyleGuide.BJCP_2015;
        public int styleID = 0;
        public String styleName = "";
        public String styleNO = "";
        public transient double styleOG_MIN = 0.0;
        public transient double styleOG_MAX = 0.0;
        public transient double styleFG_MIN = 0.0;
        public transient double styleFG_MAX = 0.0;
        public transient double styleSRM_MIN = 0.0;
        public transient double styleSRM_MAX = 0.0;
        public transient double styleABV_MIN = 0.0;
        public transient double styleABV_MAX = 0.0;
        public transient double styleIBU_MIN = 0.0;
        public transient double styleIBU_MAX = 0.0;

        public BrewData() {
        }
    }
    //endregion

    //region --- FIELDS ---

    //recipe ID
    public int recipeId;
    public String uuid;
    public CatalogType category = CatalogType.BATCHES;
    /**
     * A null context with recipe id 0 and an empty uuid skips the preference defaults, which
     * leaves data.unit null.
     */
    public Context context;
    public boolean modified = false;
    public int batchMode = 0;
    /**
     * Loaded as true only when the water_calc column equals exactly 1. It gates the mash pH block
     * in calcMashWater.
     */
    public boolean waterCalc = false;

    //data models
    public BrewData data;
    public WaterProfile waterProfile;
    public YeastStarter yeastStarter;

    //preference variables
    public GravityUnit gravityMode = GravityUnit.P;

    // adapters
    public GrainListAdapter<Malt> fermentables;
    public StepListAdapter<MashStep> mashSteps;
    public YeastAdapter<Yeast> yeasts;

    //transient variables (not stored)
    public transient Bitmap image;
    /**
     * Changed through setBusy so that the listener sees each transition once. load resets it to
     * false without notifying anyone.
     */
    public transient boolean busy = false;
    /**
     * setBusy sets this to true on every request to become busy, including repeated ones. Nothing
     * in this class clears it.
     */
    public transient boolean notified = true;

    //precomputed lookup tables - do not modify
    // mash rest temperature (C) -> fermentability (%)
    public static final HashMap<Integer, Double> mashTempFactors = new HashMap<>();
    /**
     * Integer keys run from 20 down to -30, with 1.0 at 20 falling steadily to 0.099 at -30. get
     * returns null for any key outside that range.
     */
    public static final HashMap<Integer, Double> densityFactors = new HashMap<>();

    //endregion

    //region --- CONSTRUCTOR ---

    static {
        // Runs once when the class is initialized. The JVM completes class initialization before
        // any thread can read these tables.
        mashTempFactors.put(60, 89.0);
        mashTempFactors.put(61, 90.0);
        mashTempFactors.put(62, 91.0);
        mashTempFactors.put(63, 92.0);
        mashTempFactors.put(64, 93.0);
        mashTempFactors.put(65, 92.0);
        mashTempFactors.put(66, 91.0);
        mashTempFactors.put(67, 90.0);
        mashTempFactors.put(68, 87.0);
        mashTempFactors.put(69, 86.0);
        mashTempFactors.put(70, 84.0);
        mashTempFactors.put(71, 79.0);
        mashTempFactors.put(72, 75.5);
        mashTempFactors.put(73, 72.0);
        mashTempFactors.put(74, 68.5);
        mashTempFactors.put(75, 65.0);
        mashTempFactors.put(76, 61.5);
        mashTempFactors.put(77, 58.0);
        mashTempFactors.put(78, 54.5);
        mashTempFactors.put(79, 51.0);
        mashTempFactors.put(80, 47.8);

        densityFactors.put(20, 1.0);
        densityFactors.put(19, 0.955);
        densityFactors.put(18, 0.912);
        densityFactors.put(17, 0.871);
        densityFactors.put(16, 0.831);
        densityFactors.put(15, 0.794);
        densityFactors.put(14, 0.758);
        densityFactors.put(13, 0.724);
        densityFactors.put(12, 0.691);
        densityFactors.put(11, 0.66);
        densityFactors.put(10, 0.63);
        densityFactors.put(9, 0.602);
        densityFactors.put(8, 0.574);
        densityFactors.put(7, 0.548);
        densityFactors.put(6, 0.524);
        densityFactors.put(5, 0.5);
        densityFactors.put(4, 0.477);
        densityFactors.put(3, 0.456);
        densityFactors.put(2, 0.435);
        densityFactors.put(1, 0.416);
        densityFactors.put(0, 0.397);
        densityFactors.put(-1, 0.379);
        densityFactors.put(-2, 0.362);
        densityFactors.put(-3, 0.345);
        densityFactors.put(-4, 0.33);
        densityFactors.put(-5, 0.315);
        densityFactors.put(-6, 0.301);
        densityFactors.put(-7, 0.287);
        densityFactors.put(-8, 0.274);
        densityFactors.put(-9, 0.262);
        densityFactors.put(-10, 0.25);
        densityFactors.put(-11, 0.239);
        densityFactors.put(-12, 0.228);
        densityFactors.put(-13, 0.218);
        densityFactors.put(-14, 0.208);
        densityFactors.put(-15, 0.198);
        densityFactors.put(-16, 0.189);
        densityFactors.put(-17, 0.181);
        densityFactors.put(-18, 0.173);
        densityFactors.put(-19, 0.165);
        densityFactors.put(-20, 0.157);
        densityFactors.put(-21, 0.15);
        densityFactors.put(-22, 0.144);
        densityFactors.put(-23, 0.137);
        densityFactors.put(-24, 0.131);
        densityFactors.put(-25, 0.125);
        densityFactors.put(-26, 0.119);
        densityFactors.put(-27, 0.114);
        densityFactors.put(-28, 0.109);
        densityFactors.put(-29, 0.104);
        densityFactors.put(-30, 0.099);
    }
    
    /**
     * Resets busy, recipeId and context, and replaces data, waterProfile and yeastStarter with new
     * instances before reading. An id of 0 with an empty uuid and a context takes defaults from
     * preferences. A positive id or a non-empty uuid reads the database. Anything else, such as a
     * negative id with an empty uuid, keeps only the field initializers. aUuid must not be null,
     * because isEmpty is called on it. Derived values are not recomputed here.
     */
    public final void load(Context aContext, int aRecipeId, String aUuid) {

        //SET DEFAULT VALUES
        this.busy = false;
        this.recipeId = aRecipeId;
        this.context = aContext;
        
        // load data
        this.data = new BrewData();
        this.waterProfile = new WaterProfile();
        this.yeastStarter = new YeastStarter();

        //new recipe - defaults from preferences
        if (recipeId == 0 && aUuid.isEmpty() && context != null) {

            // The units preference is stored as a string, so Integer.parseInt throws
            // NumberFormatException if it holds a non-numeric value.
            data.unit = UnitSystem.fromId(Integer.parseInt(MyApp.defaultPrefs.getString(context.getString(R.string.PREF_UNITS), "0")));
            data.bathVol = NumberUtils.parseDouble(MyApp.defaultPrefs.getString(context.getString(R.string.PREF_BATCH_VOL), "0"));
            data.effect = NumberUtils.parseDouble(MyApp.defaultPrefs.getString(context.getString(R.string.PREF_MASH_EFF), "75"));

            //default values
            if (data.bathVol == 0) {
                // A zero batch volume from preferences falls back to 25 for metric and 5
                // otherwise. Because data was just replaced by a fresh BrewData, grainAbsorb and
                // thickness are always 0 at this point, so they always receive the unit defaults
                // below.
                data.bathVol = data.unit == UnitSystem.METRIC ? 25 : 5;
            }

            if (data.grainAbsorb == 0) {
                data.grainAbsorb = data.unit == UnitSystem.METRIC ? 1.1 : 0.53;
            }

            if (data.thickness == 0 ) {
                data.thickness = data.unit == UnitSystem.METRIC ? 3.0 : 1.44;
            }
        }
        else if (this.recipeId > 0 || !aUuid.isEmpty()) {
            Cursor cursor;

            // requireNonNull throws NullPointerException if the shared database helper has not
            // been set up.
            RecipeDatabase db = MyApp.purchaseHelper;
            Objects.requireNonNull(db);

            SQLiteDatabase existingDB = db.db;

            // A positive id wins over the uuid when both are supplied.
            if (aRecipeId > 0) {
                cursor = existingDB.query("recipe", null, "_id=?", new String[]{Integer.toString(aRecipeId)}, null, null, null, null);
            } else {
                cursor = existingDB.query("recipe", null, "_uuid=?", new String[]{aUuid}, null, null, null, null);
            }


            // Every matching row is read in turn, so with duplicate matches the last row wins.
            // With no match, data keeps its initializer values and data.unit stays null.
            while (cursor.moveToNext()) {
                uuid = cursor.getString(cursor.getColumnIndex("_uuid"));
                category = CatalogType.fromId(cursor.getInt(cursor.getColumnIndex("cat")));
                data.name = cursor.getString(cursor.getColumnIndex("name"));
                data.teaser = cursor.getString(cursor.getColumnIndex("teaser"));
                data.tags = cursor.getString(cursor.getColumnIndex("tags"));
                data.fav = cursor.getInt(cursor.getColumnIndex("fav"));
                data.logo = cursor.getString(cursor.getColumnIndex("logo"));
                data.num = cursor.getInt(cursor.getColumnIndex("num"));
                data.brewer = cursor.getString(cursor.getColumnIndex("brewer"));
                data.styleGuide = StyleGuide.fromId(cursor.getInt(cursor.getColumnIndex("style_guide")));
                data.styleID = cursor.getInt(cursor.getColumnIndex("style_id"));
                data.styleName = cursor.getString(cursor.getColumnIndex("style_name"));
                data.unit = UnitSystem.fromId(cursor.getInt(cursor.getColumnIndex("unit")));
                data.date = cursor.getLong(cursor.getColumnIndex("date"));
                data.dateCreate = cursor.getLong(cursor.getColumnIndex("date_ins"));
                data.dateUpdate = cursor.getLong(cursor.getColumnIndex("date_upd"));
                data.tasteNote = cursor.getString(cursor.getColumnIndex("taste_note"));
                data.tasteRating = cursor.getFloat(cursor.getColumnIndex("taste_rating"));

                data.method = BrewMethod.fromId(cursor.getInt(cursor.getColumnIndex("method")));
                data.targetVolume = TargetVolume.fromId(cursor.getInt(cursor.getColumnIndex("target_volume")));
                data.bathVol = cursor.getDouble(cursor.getColumnIndex("volume"));
                data.boilTime = cursor.getInt(cursor.getColumnIndex("time"));
                data.boilOff = cursor.getDouble(cursor.getColumnIndex("boiloff"));
                data.bathPreBoilVol = cursor.getDouble(cursor.getColumnIndex("pre_boil_volume"));
                data.kettleLoss = cursor.getDouble(cursor.getColumnIndex("kettle_loss"));
                data.fermenterVol = cursor.getDouble(cursor.getColumnIndex("ferm_volume"));
                data.fermenterLoss = cursor.getDouble(cursor.getColumnIndex("ferm_loss"));
                data.bottlingVol = cursor.getDouble(cursor.getColumnIndex("bottl_volume"));
                data.effect = cursor.getDouble(cursor.getColumnIndex("effect"));
                data.grainAbsorb = cursor.getDouble(cursor.getColumnIndex("grain_abs"));

                data.thickness = cursor.getDouble(cursor.getColumnIndex("gydromod"));
                data.OG_pre = cursor.getDouble(cursor.getColumnIndex("og_preboil"));
                data.OG = cursor.getDouble(cursor.getColumnIndex("og"));
                data.FG = cursor.getDouble(cursor.getColumnIndex("fg"));
                data.colorSRM = cursor.getDouble(cursor.getColumnIndex("color_srm"));
                data.IBU = cursor.getDouble(cursor.getColumnIndex("ibu"));
                data.ABV = cursor.getDouble(cursor.getColumnIndex("ABV"));
                data.targetPitchRate = cursor.getDouble(cursor.getColumnIndex("tg_pitch_rate"));
                data.carbonVol = cursor.getDouble(cursor.getColumnIndex("carbon"));
                data.carbonType = CarbonType.fromId(cursor.getInt(cursor.getColumnIndex("carbon_type")));
                data.carbonNote = cursor.getString(cursor.getColumnIndex("carbon_note"));
                data.notes = cursor.getString(cursor.getColumnIndex("note"));
                // Only exactly 1 enables water calculations; any other stored integer leaves
                // waterCalc false.
                waterCalc = cursor.getInt(cursor.getColumnIndex("water_calc")) == 1;

                //actual data
                data.bathVol_act = cursor.getDouble(cursor.getColumnIndex("volume_act"));
                data.boilTime_act = cursor.getInt(cursor.getColumnIndex("time_act"));
                data.boilOff_act = cursor.getDouble(cursor.getColumnIndex("boiloff_act"));
                data.bathPreBoilVol_act = cursor.getDouble(cursor.getColumnIndex("pre_boil_volume_act"));
                data.kettleLoss_act = cursor.getDouble(cursor.getColumnIndex("kettle_loss_act"));
                data.fermenterVol_act = cursor.getDouble(cursor.getColumnIndex("ferm_volume_act"));
                data.fermenterLoss_act = cursor.getDouble(cursor.getColumnIndex("ferm_loss_act"));
                data.bottlingVol_act = cursor.getDouble(cursor.getColumnIndex("bottl_volume_act"));
                data.effect_act = cursor.getDouble(cursor.getColumnIndex("effect_act"));
                data.OG_pre_act = cursor.getDouble(cursor.getColumnIndex("og_preboil_act"));
                data.OG_act = cursor.getDouble(cursor.getColumnIndex("og_act"));
                data.FG_act = cursor.getDouble(cursor.getColumnIndex("fg_act"));
            }
            cursor.close();
        }
    }
    
    public Recipe(Context aContext, int aIntRecipeId) {
        // Passes an empty uuid, so only a positive id loads from the database, and id 0 creates a
        // new recipe.
        load(aContext, aIntRecipeId, "");
    }
    
    public Recipe(final Context aContext, int aIntRecipeId, String aStringRecipeUuid) {
        load(aContext, aIntRecipeId, aStringRecipeUuid);
    }
    //endregion

    // STATIC MATH CALCS
    public static double residualAlkalinity(double aCa, double aMg, double aNa, double aCl, double aSO4, double aHCO3) {
        // Divides each ion by a fixed constant, adds the sodium, magnesium and calcium terms,
        // subtracts the chloride, sulfate and bicarbonate terms, and rounds to two decimals.
        // Example: Ca 40 and HCO3 61 with the rest 0 give 40 / 20.05 − 61 / 61 ≈ 1.995 − 1 ≈ 1.0.
        double result;
        result = (aNa / 23.0) +
                ((aMg / 12.15) + (aCa / 20.05)) -
                ((aCl / 35.45) +
                        ((aSO4 / 48.0) +
                                (aHCO3 / 61.0)));

        return NumberUtils.round(result, 2);
    }

    //sg to plato value
    public static double sgToPlato(double aSgValue) {

        // Zero is treated as no value and returns 0 without reaching OG. Otherwise the SG excess
        // is scaled by 1000 / 386 and passed to OG with 1.0 as the second argument; for 1.050 that
        // argument is 0.05 / 386 × 1000 ≈ 0.1295. The result is rounded to two decimals.
        if (aSgValue == 0) {
            return 0;
        } else {
            return NumberUtils.round(OG(((aSgValue - 1) / 386.0) * 1000.0, 1.0), 2);
        }
    }

    public static native double OG(double aExtractKg, double aLiters);

    public static native double shr(double aPlato, double aLiters);

    //gravity to SG value
    public static double gravityToSg(double aGravityValue) {
        // Passes the gravity to shr with 1.0 as the second argument, multiplies by 386 / 1E06,
        // adds 1 and rounds to six decimals. calcGravity, gravityToPoints and getPreBoilActualText
        // all convert through this method.
        return NumberUtils.round(shr(aGravityValue, 1.0) * 386.0 / 1E06 + 1.0, 6);
    }

    public static double srmToLovibond(double aSrm) {
        // Linear conversion: SRM 10 gives (10 + 0.76) / 1.3546 ≈ 7.94.
        return (aSrm + 0.76) / 1.3546;
    }

    public static native double gr(double aCells, double aPlato, int aHours);

    // gravity expressed in gravity points of SG
    public double gravityToPoints(double aGravityValue) {
        // Converts through gravityToSg and keeps the SG excess as whole points, so an SG of 1.048
        // gives 48. No instance state is read.
        return NumberUtils.round((gravityToSg(aGravityValue) - 1.0) * 1000.0, 0);
    }

    /**
     * Under the SIMPLE method the result is fixed at 88. Otherwise only saccharification rests
     * count: the temperature is converted to metric and rounded to whole degrees, and only steps
     * of 60 to 80 degrees lasting at least 10 minutes qualify. Each step adds −250 / (cumulative
     * minutes) plus its table factor, with the time term in integer division. Example: one 66
     * degree rest of 60 minutes gives −250 / 60 = −4 plus 91, so fermentLevel = 87. An empty list
     * or no qualifying rest leaves 0, which calcAttenuation replaces with 88.
     */
    public void calcMashFermentLevel(List<MashStep> aStepsList) {

        if (MyApp.fgMethod == FgMethod.SIMPLE) {
            data.fermentLevel = 88.0;
            return;
        }

        data.fermentLevel = 0.0;
        double last_percentual_fermented_in_step = 0.0;
        int last_metric_input_time_of_mash = 0;
        int current_multimash_metric_input_time_of_mash = 0;
        double _FF = 93.0;

        for (MashStep s : aStepsList) {
            if ((s.mStep != MashRest.B_AMILAS) && (s.mStep != MashRest.A_AMILAS) && (s.mStep != MashRest.SINGL_SAC)) {
                continue;
            }

            int curr_temp_btw_input = (int) NumberUtils.round(UnitSystem.toMetricTemperature(s.mTemp, data.unit), 0);

            if (curr_temp_btw_input >= 60 && curr_temp_btw_input <= 80 && curr_temp_btw_input > 0) {
                int stepTime = s.mTime;

                // Once 15 or more minutes have accumulated at 69 degrees or above, every later
                // step is skipped. A hot step adds its full time to that counter but contributes
                // at most 15 minutes to the cumulative time.
                if (stepTime >= 10 && last_metric_input_time_of_mash < 15) {
                    if (curr_temp_btw_input >= 69) {
                        last_metric_input_time_of_mash += stepTime;
                        if (stepTime > 15) {
                            stepTime = 15;
                        }
                    }

                    double current_percential_fermented_in_step = mashTempFactors.get(curr_temp_btw_input).doubleValue();

                    // A step with a higher table factor than the previous counted step discards
                    // everything accumulated so far and starts over, so only the run after the
                    // last rise counts. _FF returns to 93, which also disables the scaling below
                    // for that step.
                    if (current_percential_fermented_in_step > last_percentual_fermented_in_step) {
                        data.fermentLevel = 0.0;
                        _FF = 93.0;
                    }

                    // integer division of the time term
                    double last_part_with = current_multimash_metric_input_time_of_mash != 0
                            ? -250 / current_multimash_metric_input_time_of_mash + current_percential_fermented_in_step
                            : 0.0;
                    current_multimash_metric_input_time_of_mash += stepTime;
                    double current_part_with = -250 / current_multimash_metric_input_time_of_mash + current_percential_fermented_in_step;

                    // For later steps, only the gain over the previous cumulative value, times
                    // 0.93, is added. Example: 64 degrees for 30 minutes gives −8 + 93 = 85. Then
                    // 72 degrees for 10 minutes adds (69.5 − 67.5) × 0.93 = 1.86, ending at 86.86.
                    if (_FF != 93.0) {
                        current_part_with = current_part_with * 93.0 / 100.0 - last_part_with * 93.0 / 100.0;
                    }

                    data.fermentLevel += current_part_with;
                    // _FF is only compared with 93.0, so it marks that a step has been counted
                    // since the last reset. A step contributing exactly 0 would leave it at 93.
                    _FF -= data.fermentLevel;
                    last_percentual_fermented_in_step = current_percential_fermented_in_step;
                }
            }
        }
    }

    /**
     * Yeast attenuation of the recipe: the highest attenuation of the pitched yeasts, capped at 100 %.
     *
     * @param aYeastList yeasts used in the recipe
     */
    public void calcYeastAttenuation(List<Yeast> aYeastList) {

        double sum_alcohol_level = data.yeastAttenu = 0.0;

        for (Yeast current : aYeastList
                ) {
            // Only yeasts in the PITCH step are considered. With none, yeastAttenu stays 0 and
            // calcAttenuation later substitutes 75.
            if ((current.mStep == YeastStep.PITCH)) {
                if (current.mAttenu > data.yeastAttenu) {
                    sum_alcohol_level = current.mAttenu;
                    data.yeastAttenu = sum_alcohol_level;
                }
            }
        }

        data.yeastAttenu = data.yeastAttenu > 100 ? 100 : data.yeastAttenu;
    }

    /**
     * Reads fermentLevel and yeastAttenu, defaulting them to 88 and 75 when 0 and storing those
     * defaults. It also reads the five sugar totals and OG_SG from calcGravity, so it must run
     * after that. Apparent yeast attenuation is yeastAttenu × 0.93, capped at 100; with the
     * defaults that is 69.75, and expectSugarAttenu = 88 × 69.75 / 100 = 61.38.
     */
    public void calcAttenuation() {

        if (data.fermentLevel == 0.0) {
            data.fermentLevel = 88;
        }

        if (data.yeastAttenu == 0.0) {
            data.yeastAttenu = 75;
        }

        double _fermentApparentAttenuation = (data.yeastAttenu * 0.93);
        _fermentApparentAttenuation = _fermentApparentAttenuation > 100 ? 100 : _fermentApparentAttenuation;
        data.expectSugarAttenu = (data.fermentLevel * _fermentApparentAttenuation) / 100.0;

        // Mash sugars ferment at expectSugarAttenu. Crystal and extract sugars ferment at the
        // yeast rate times 0.83 and 0.835, simple sugars at the full yeast rate, and
        // non-fermentable sugars not at all. With 5 of mash sugar and the defaults above, 5 ×
        // 61.38 / 100 ≈ 3.07 ferments and Fsugar is about 1.93.
        double fermentedSugars = ((data.expectSugarAttenu * data.OmashSugar) / 100.0);
        fermentedSugars += ((data.OcaraSugar * (_fermentApparentAttenuation)) / 100.0) * 0.83;
        fermentedSugars += ((data.OextSugar * (_fermentApparentAttenuation)) / 100.0) * 0.835;
        fermentedSugars += ((data.OsimpleSugar * (_fermentApparentAttenuation)) / 100.0);

        data.Fsugar = data.OmashSugar + data.OcaraSugar + data.OextSugar + data.OsimpleSugar + data.OnotFermentSugar - fermentedSugars;

        //FG
        if (data.bathVol != 0) {
            data.FG_suga = OG(data.Fsugar, UnitSystem.convertGallons(data.bathVol, data.unit));
            double finalSg = data.Fsugar / UnitSystem.convertGallons(data.bathVol, data.unit) * 386.0 / 1000.0 + 1.0;

            // Only ordinals 0 and 1 of MyApp.abvMethod set ABV; any other ordinal leaves the
            // previous value. Ordinal 1 scales the ordinal-0 figure by OG_SG − 0.035, which is
            // 1.015 for an OG_SG of 1.050.
            int calculator = MyApp.abvMethod.ordinal();
            if (calculator == 0) {
                data.ABV = NumberUtils.round(fermentedSugars / UnitSystem.convertGallons(data.bathVol, data.unit) / 0.020665 / 0.79067, 1);
            } else if (calculator == 1) {
                double _alco_conv, _alcol_corrector_y;
                _alco_conv = fermentedSugars / UnitSystem.convertGallons(data.bathVol, data.unit) / 0.020665 / 0.79067;
                _alcol_corrector_y = (data.OG_SG - 0.035);
                data.ABV = NumberUtils.round(_alcol_corrector_y * _alco_conv, 1);
            }

            data.expectRealAttenu = 0.0;
            data.expectApparentAttenu = 0.0;
            data.FG = 0;

            // A zero OG leaves FG and both attenuations at 0, while FG_SG keeps its old value.
            // Otherwise the finalSg deficit is divided by 0.819: with OG_SG 1.050 and finalSg
            // 1.020, FG_SG = 1.050 − 0.030 / 0.819 ≈ 1.0134.
            if (data.OG != 0.0) {
                data.expectRealAttenu = NumberUtils.normalize((data.OG_SG - finalSg) / (data.OG_SG - 1.0) * 100.0);
                data.expectApparentAttenu = NumberUtils.normalize((data.OG_SG - finalSg) / 0.819 / (data.OG_SG - 1.0) * 100.0);
                data.FG_SG = data.OG_SG - (data.OG_SG - finalSg) / 0.819;
                data.FG = sgToPlato(data.FG_SG);
            }
        }

        data.expectApparentAttenu = data.expectApparentAttenu > 100 ? 100 : data.expectApparentAttenu;
    }

    /**
     * Requires OG_SG from calcGravity. When the batch volume is above 0, it resets every hop's
     * mIBU and sums per-hop values rounded to two decimals, counting only BOIL, FIRST_WORT and
     * HOPSTAND hops; the total is then rounded to a whole number. With a batch volume of 0 or
     * less, the total is 0 and the hop values are left untouched.
     */
    public void calcIbu(List<Hop> aHopsList) {

        data.IBU = 0.0;

        if (data.bathVol > 0) {
            double hopp_stand_retime = 0.0;
            double hopp_stand_temper_max = 0.0;

            for (Hop curr_i : aHopsList
                    ) {
                // This first pass finds the longest hopstand time, which is used below to lengthen
                // the post-boil window for boil hops.
                if (curr_i.mUsage == HopUsage.HOPSTAND) {
                    hopp_stand_retime = Math.max(hopp_stand_retime, curr_i.mTime);
                    hopp_stand_temper_max = Math.max(hopp_stand_temper_max, curr_i.mHSt);
                }
            }

            // boil utilization gravity factor
            final double boilFactor = Math.pow(0.000125, data.OG_SG - 1.0) * 1.65;
            // post-boil utilization gravity factor
            final double standFactor = Math.pow(0.000125, data.OG_SG - 1.0) * -1.65 * -0.04 / 4.15;

            // Both gravity factors shrink as gravity rises. For OG_SG 1.050, 0.000125^0.05 ≈
            // 0.638, so boilFactor ≈ 1.053 and standFactor ≈ 0.638 × 0.066 / 4.15 ≈ 0.0102, the
            // two negative signs cancelling.
            for (Hop singleHop : aHopsList
                    ) {

                singleHop.mIBU = 0.0;

                if (!(singleHop.mUsage == HopUsage.BOIL || singleHop.mUsage == HopUsage.FIRST_WORT || singleHop.mUsage == HopUsage.HOPSTAND)) {
                    continue;
                }

                double t = singleHop.mTime;
                double aHopsHopForm = 1.1;

                // The form multiplier is chosen by enum ordinal: 1 and 3 give 1.00, 2 gives 1.02,
                // 5 gives 0.168, and every other ordinal keeps the 1.1 default. A bag (mBag == 1)
                // multiplies by 0.935.
                switch (singleHop.mForm.ordinal()) {
                    case 1:
                        aHopsHopForm = 1.00;
                        break;
                    case 2:
                        aHopsHopForm = 1.02;
                        break;
                    case 3:
                        aHopsHopForm = 1.00;
                        break;
                    case 5:
                        aHopsHopForm = 0.168;
                        break;
                }

                double aHopsBag = 1.0;
                if (singleHop.mBag == 1) {
                    aHopsBag = 0.935;
                }

                double alfa_util_const = singleHop.mAlfa;
                double grams = singleHop.mAmount;

                // Non-metric hop amounts are multiplied by 28. The base value is alpha × weight ×
                // 10 / converted volume, so 5 alpha, 30 grams and a converted volume of 20 give
                // 75.
                grams = data.unit == UnitSystem.METRIC ? grams : (grams * 28.0);
                alfa_util_const *= grams;
                alfa_util_const *= 10.0;
                alfa_util_const /= UnitSystem.convertGallons(data.bathVol, data.unit);

                // Hopstand hops use only the post-boil sum from calcHopUtilization at the hop's
                // own temperature. They are counted only when MyApp.isRegistering is set, and they
                // never reach the boil formula.
                if (singleHop.mUsage == HopUsage.HOPSTAND) {
                    if (MyApp.isRegistering) {
                        singleHop.mIBU = NumberUtils.round(calcHopUtilization(0.0, t, standFactor, singleHop.mHSt) * alfa_util_const * aHopsHopForm * aHopsBag, 2);
                        data.IBU += singleHop.mIBU;
                    }

                    continue;
                }

                // Tinseth time factor
                double hopUtilization = (1.0 - Math.exp(t * -0.04)) / 4.15;

                // With OG_SG 1.050, a 60-minute hop gets (1 − e^−2.4) / 4.15 ≈ 0.219, times
                // boilFactor 1.053 ≈ 0.231, so the example above yields about 17.3 IBU. When
                // MyApp.isTrialExpired is set, a post-boil term is added, summed from the hop's
                // time over 40 minutes plus the longest hopstand time.
                double conditional_ist_hst;
                if (MyApp.isTrialExpired) {
                    double max_time_hopp_stand_len = 40.0;
                    if (hopp_stand_retime != 0.0) {
                        max_time_hopp_stand_len = 40.0 + hopp_stand_retime;
                    }
                    conditional_ist_hst = calcHopUtilization(singleHop.mTime, max_time_hopp_stand_len, standFactor, 0.0);
                } else {
                    conditional_ist_hst = 0.0;
                }

                singleHop.mIBU = NumberUtils.round((hopUtilization * boilFactor + conditional_ist_hst) * alfa_util_const * aHopsBag * aHopsHopForm, 2);
                data.IBU += singleHop.mIBU;
            }
        }

        data.IBU = NumberUtils.round(data.IBU, 0);
    }

    public void calcCarbonation(double aP)
    {
        // Uses the first non-zero value among the bottling, fermenter and batch volumes.
        double beerVolume = data.bottlingVol != 0.0 ? data.bottlingVol : data.fermenterVol != 0.0 ? data.fermenterVol : data.bathVol;

        // beer temperature in F (integer conversion)
        int kegTemp = data.kegTemp;
        // Every non-USA unit is treated as Celsius. 10 degrees gives 10 × 9 / 5 + 32 = 50 F, while
        // 11 gives 51, because integer division truncates 19.8 to 19.
        double kegTempF = data.unit != UnitSystem.USA ? kegTemp * 9 / 5 + 32 : kegTemp;

        if (kegTempF > 86) {
            kegTempF = 86;
        }

        // residual CO2 volumes in beer at given temperature
        final double c = 3.0378 - 0.050062 * kegTempF + 0.00026555 * Math.pow(kegTempF, 2);

        // At 50 F, c ≈ 3.0378 − 2.5031 + 0.6639 ≈ 1.199. A target of 2.5 then gives (2.5 − 1.199)
        // × 1.96 ≈ 2.55 per converted volume unit; for a converted volume of 20 that is about
        // 51.0, and sucrose ≈ 51.0 / 0.4629 ≈ 110. A target below c yields zero sugar, and the
        // other sugars divide the sucrose weight by 0.91, 0.89, 0.68 and 0.56.
        double _co2_volume_percent_over_or_under = (aP - c) * 1.96;
        double of_which_co2 = UnitSystem.convertGallons(beerVolume, data.unit) * _co2_volume_percent_over_or_under;

        data.weightCO2 = (aP * 1.96);

        double sucrose = (of_which_co2 < 0 ? 0 : of_which_co2) / 0.462859908;

        data.sugaCO2 = sucrose;
        data.dextrozaCO2 = sucrose / 0.91;
        data.brawnSugaCO2 = sucrose / 0.89;
        data.DMECO2 = sucrose / 0.68;
        data.LMECO2 = sucrose / 0.56;
    }

    /**
     * Order matters. calcGravity writes the sugar totals and OG_SG, yeast and mash fermentability
     * feed calcAttenuation, and calcIbu runs last because its utilization depends on OG_SG. The
     * lists are modified in place: each fermentable's mPercent and each hop's mIBU are rewritten.
     */
    public void recalculate(List<Malt> aList, List<MashStep> aListStep, List<Hop> aListHop, List<Yeast> aYeastList) {

        double _total = 0.0;

        //GRAIN TOTAL amount - > data.fermentablesTotal
        Malt largest = null;
        data.fermentablesTotal = 0.0;

        //CALC GRAIN TOTAL AND MAJOR FERMENTABLE
        for (Malt current : aList
                ) {
            data.fermentablesTotal += current.mAmount;

            // The strict greater-than keeps the first of several equal amounts as the largest.
            if (largest == null || current.mAmount > largest.mAmount) {
                largest = current;
            }
        }

        //RECALCULATION MALT PERCENTS
        if (data.fermentablesTotal != 0.0) {
            double totalPercentuals = 0.0;

            for (Malt current : aList
                    ) {
                current.mPercent = NumberUtils.round((current.mAmount / data.fermentablesTotal) * 100.0, 1);
                totalPercentuals += current.mPercent;
            }

            // rounding remainder goes to the biggest fermentable
            double remainder = 100.0 - NumberUtils.round(totalPercentuals, 1);
            // Percentages are rounded to one decimal, so three equal malts give 33.3 each and a
            // total of 99.9; the first of them receives the 0.1 remainder and reaches 33.4. An
            // empty list or a zero total skips this block, so largest is never dereferenced while
            // null.
            largest.mPercent += remainder;
        }

        calcGravity(aList);

        calcYeastAttenuation(aYeastList);
        calcMashFermentLevel(aListStep);
        calcAttenuation();

        // The colour sum is pounds × mColorL / gallons, converting every non-USA amount by 0.454
        // and volume by 3.785. Example: 5 metric weight at colour 3 in a metric volume of 20 gives
        // 11.01 × 3 / 5.28 ≈ 6.25, and 1.4922 × 6.25^0.6859 ≈ 5.2 SRM. With no volume or no malts
        // the sum is 0 and SRM is 0.
        if (data.bathVol != 0.0) {
            for (Malt current : aList
                    ) {
                _total += current.mAmount / (data.unit == UnitSystem.USA ? 1.0 : 0.454) * current.mColorL / (data.bathVol / (data.unit == UnitSystem.USA ? 1.0 : 3.785));
            }
        }

        // Morey color formula
        data.colorSRM = NumberUtils.round(Math.pow(_total, 0.6859) * 1.4922, 1);

        calcIbu(aListHop);
    }

    /**
     * With a zero batch volume, OG is set to 0 and OG_SG to gravityToSg(0), while the sugar
     * totals, OG_pre and OG_SG_pre keep their previous values. Otherwise the sugars are recomputed
     * at data.effect. The pre-boil gravity divides the stored pre-boil volume by 1.041 to undo the
     * factor from calcPreBoilVol, and a zero pre-boil volume gives OG_pre 0.
     */
    public void calcGravity(List<Malt> aList) {

        double og = 0.0;

        if (data.bathVol != 0.0) {
            calcSugars(aList, data.effect);
            og = OG(data.OmashSugar + data.OcaraSugar + data.OextSugar + data.OsimpleSugar + data.OnotFermentSugar, UnitSystem.convertGallons(data.bathVol, data.unit));

            double sugars = data.OmashSugar + data.OcaraSugar + data.OextSugar + data.OsimpleSugar + data.OnotFermentSugar;
            data.OG_pre = data.bathPreBoilVol == 0.0 ? 0.0 : OG(sugars, UnitSystem.convertGallons(data.bathPreBoilVol / 1.041, data.unit));
            data.OG_SG_pre = gravityToSg(data.OG_pre);
        }

        data.OG = og;
        data.OG_SG = gravityToSg(data.OG);
    }

    /**
     * Sums one-minute slices from minute t to t + minutes, each gravityFactor * exp(-0.04 * i) times a
     * temperature factor exp(-9773 / K) * 2.39E11, which is about 1.0 at 373.15 K and about 0.23
     * at 353.15 K. Zero or fewer minutes return 0, and a fractional count adds one more whole
     * slice.
     */
    public double calcHopUtilization(double t, double minutes, double gravityFactor, double temper) {
        double ret = 0.0;
        // temper is in the recipe's units and is converted to Celsius before adding 273.15. A
        // temper of exactly 0 is treated as no temperature and switches to the cooling curve
        // below.
        double kelvin = UnitSystem.toMetricTemperature(temper, data.unit) + 273.15;

        for (double i = t; i < t + minutes; i += 1) {
            double _ok1 = Math.exp(-0.04 * i) * gravityFactor;

            // Cooling curve: kelvin = 53.7 × e^(−0.2 × minutes elapsed) + 319.55. It starts at
            // 373.25 K, is about 339.3 K after 5 minutes and approaches 319.55 K.
            if (temper == 0) {
                // cooling wort temperature in Kelvin
                kelvin = Math.exp((i - t) * -0.2) * 53.7 + 319.55;
            }

            // On the cooling curve the temperature factor is skipped while i is below 5. Because i
            // counts from t rather than from 0, this skip only happens when t itself is below 5.
            if ((temper != 0) || (i >= 5.0)) {
                _ok1 *= Math.exp(-9773.0 / kelvin) * 2.39E11;
            }

            ret += _ok1 * 1.0;
        }

        return ret;
    }

    public static native double SG_L(int aPercent);

    /**
     * Extract per fermentable is metric weight × mExtract / 100, reduced by moisture for all but
     * non-fermentables. Non-fermentables and extract or sugar types are not scaled by efficiency.
     * Unmashed crystal grain goes to OcaraSugar, and all remaining grain, unmalted grain and
     * adjunct goes to OmashSugar, both scaled by aEffect; other types add nothing. Example: 5 at
     * 80 extract, 4 moisture and 75 efficiency adds 5 × 0.8 × 0.75 × 0.96 = 2.88.
     */
    public final void calcSugars(List<Malt> aList, double aEffect) {

        data.OmashSugar = 0.0;
        data.OcaraSugar = 0.0;
        data.OextSugar = 0.0;
        data.OsimpleSugar = 0.0;
        data.OnotFermentSugar = 0.0;

        for (Malt current : aList
                ) {
            if (current.mNonFerment) {
                data.OnotFermentSugar = UnitSystem.toMetricWeight(current.mAmount, data.unit) * current.mExtract / 100.0 + data.OnotFermentSugar;
                continue;
            }

            GrainType type = current.mType;

            if (type != GrainType.GRAIN && type != GrainType.UNMALTEDGRAIN && type != GrainType.ADJUNCT) {
                if (type == GrainType.LE || type == GrainType.DE) {
                    double extract = UnitSystem.toMetricWeight(current.mAmount, data.unit) * current.mExtract / 100.0;
                    data.OextSugar = (100.0 - current.mMoisture) / 100.0 * extract + data.OextSugar;
                } else if (type == GrainType.SUGAR) {
                    double extract = UnitSystem.toMetricWeight(current.mAmount, data.unit) * current.mExtract / 100.0;
                    data.OsimpleSugar = (100.0 - current.mMoisture) / 100.0 * extract + data.OsimpleSugar;
                }
                continue;
            }

            if (type == GrainType.GRAIN && current.mCat == GrainCategory.CRYSTAL && current.mUsage != GrainUsage.MASH) {
                double extract = UnitSystem.toMetricWeight(current.mAmount, data.unit) * current.mExtract / 100.0 * aEffect / 100.0;
                data.OcaraSugar = (100.0 - current.mMoisture) / 100.0 * extract + data.OcaraSugar;
                continue;
            }

            double extract = UnitSystem.toMetricWeight(current.mAmount, data.unit) * current.mExtract / 100.0 * aEffect / 100.0;
            data.OmashSugar = (100.0 - current.mMoisture) / 100.0 * extract + data.OmashSugar;
        }
    }

    public native static double SG_ML(int aPercent);

    public native static double SG_PH(int aPercent);

    /**
     * Metric volumes print with one decimal and all other units with two.
     */
    public String formatVolume(double aVolume) {

        return data.unit == UnitSystem.METRIC ? UnitSystem.toOneDecimalString(aVolume) : UnitSystem.toTwoDecimalString(aVolume);
    }

    //get preBoil gravity
    public String getPreBoilGravityText() {
        // The pre-boil, OG and FG getters read SG values stored by calcGravity and
        // calcAttenuation. getPreBoilActualText instead converts the measured value through
        // gravityToSg on each call.
        return gravityMode == GravityUnit.SG ? UnitSystem.toThreeDecimalString(data.OG_SG_pre) : UnitSystem.toTwoDecimalString(data.OG_pre);
    }

    //returns FG switched by user state
    public String getFgText() {
        return gravityMode == GravityUnit.SG ? UnitSystem.toThreeDecimalString(data.FG_SG) : UnitSystem.toTwoDecimalString(data.FG);
    }

    //returns OG switched by user state
    public String getOgText() {
        return gravityMode == GravityUnit.SG ? UnitSystem.toThreeDecimalString(data.OG_SG) : UnitSystem.toTwoDecimalString(data.OG);
    }

    public String getPreBoilActualText() {
        return gravityMode == GravityUnit.SG ? UnitSystem.toThreeDecimalString(gravityToSg(data.OG_pre_act)) : UnitSystem.toTwoDecimalString(data.OG_pre_act);
    }

    public native static double SG_MPH(int aPercent);

    public void convertUnits(UnitSystem aUnit, List<Malt> aList, List<MashStep> aListStep, List<Hop> aListHop, List<Adjunct> aListAdj, List<Yeast> aListYeast) {
        // Sets the new unit first and then converts every stored value toward it. It does not
        // recalculate, so callers need recalculate or the volume methods afterwards. Fermentables
        // convert by factor 0.454 and hops by 28; mash steps convert temperature and volume, and
        // yeasts convert only temperature.
        data.unit = aUnit;

        //converts all unit dependent values
        data.bathVol = UnitSystem.convertVolume(data.bathVol, aUnit);
        data.bathPreBoilVol = UnitSystem.convertVolume(data.bathPreBoilVol, aUnit);
        data.boilOff = UnitSystem.convertVolume(data.boilOff, aUnit);
        data.mashWaterVol = UnitSystem.convertVolume(data.mashWaterVol, aUnit);
        data.spargeWaterVol = UnitSystem.convertVolume(data.spargeWaterVol, aUnit);
        data.kettleLoss = UnitSystem.convertVolume(data.kettleLoss, aUnit);
        data.fermenterVol = UnitSystem.convertVolume(data.fermenterVol, aUnit);
        data.fermenterLoss = UnitSystem.convertVolume(data.fermenterLoss, aUnit);
        data.bottlingVol = UnitSystem.convertVolume(data.bottlingVol, aUnit);
        data.totalWaterVol = UnitSystem.convertVolume(data.totalWaterVol, aUnit);
        data.thickness = UnitSystem.convertMashRatio(data.thickness, aUnit);
        data.grainAbsorb = UnitSystem.convertMashRatio(data.grainAbsorb, aUnit);
        // USA divides by 0.3048 and METRIC multiplies by it; any other unit system sets the
        // elevation to 0.
        data.elevation = aUnit == UnitSystem.USA ? NumberUtils.round(data.elevation / 0.3048, 2) : (aUnit != UnitSystem.METRIC ? 0 : NumberUtils.round(data.elevation * 0.3048, 2));
        data.kegTemp = (int) UnitSystem.convertTemperature(data.kegTemp, aUnit);

        //converts ingredients
        for (Malt checker : aList
                ) {
            checker.mAmount = UnitSystem.convertByFactor(checker.mAmount, aUnit, 0.454);
        }

        for (Hop checker : aListHop
                ) {
            checker.mAmount = UnitSystem.convertByFactor(checker.mAmount, aUnit, 28.0);
            checker.mHSt = UnitSystem.convertTemperature(checker.mHSt, aUnit);
        }

        for (Adjunct checker : aListAdj
                ) {
            // Adjuncts change only between OZ and G, converting by 28 and rounding to two
            // decimals; other measure units are left unchanged.
            if (aUnit == UnitSystem.METRIC && checker.mUnit == MeasureUnit.OZ) {
                checker.mAmount = NumberUtils.round(checker.mAmount * 28.0, 2);
                checker.mUnit = MeasureUnit.G;
            } else if (aUnit == UnitSystem.USA && checker.mUnit == MeasureUnit.G) {
                checker.mAmount = NumberUtils.round(checker.mAmount / 28.0, 2);
                checker.mUnit = MeasureUnit.OZ;
            }
        }

        for (MashStep checker : aListStep
                ) {
            checker.mTemp = UnitSystem.convertTemperature(checker.mTemp, aUnit);
            checker.mAmount = UnitSystem.convertVolume(checker.mAmount, aUnit);
        }

        for (Yeast checker : aListYeast
                ) {
            checker.mTemp = UnitSystem.convertTemperature(checker.mTemp, aUnit);
        }
    }

    // SET OBJECT SCALE
    public void scaleBatch(double aNewBathVol, List<Malt> aListGrain, final List<Hop> aListHops, final List<Adjunct> aListAdj, final List<Yeast> aListYeast) {
        // Needs a non-zero current bathVol, because the scalar is new / old: going from 20 to 25
        // gives 1.25, so 4.00 becomes 5.00. Every ingredient amount is rounded to two decimals.
        // The fermenter, bottling, grain and water volumes are then rebuilt in dependency order,
        // with calcMashWater also recomputing the pre-boil volume from boilTime. Gravity and IBU
        // are not recalculated here.
        double scalar = aNewBathVol / data.bathVol;
        data.bathVol = aNewBathVol;

        for (Malt m : aListGrain
                ) {
            m.mAmount = NumberUtils.round(m.mAmount * scalar, 2);
        }

        for (Hop m : aListHops
                ) {
            m.mAmount = NumberUtils.round(m.mAmount * scalar, 2);
        }

        for (Adjunct m : aListAdj
                ) {
            m.mAmount = NumberUtils.round(m.mAmount * scalar, 2);
        }

        for (Yeast m : aListYeast
                ) {
            m.mAmount = NumberUtils.round(m.mAmount * scalar, 2);
        }

        //internal subcalls here
        calcFermenterVol();
        calcBottlingVol();
        calcGrainTotals(aListGrain);
        calcMashWater(aListGrain, true);
    }

    // rescales fermentable amounts to reach the given gravity with the new efficiency
    public void scaleToGravity(double aTargetGravity, double aEffect, List<Malt> aList) {
        if (aTargetGravity != 0.0 && aEffect != 0.0) {
            double currentEffect = data.effect / 100.0;
            double totalExtract = 0.0;

            for (Malt current : aList) {
                GrainType type = current.mType;
                double extract = type != GrainType.GRAIN && type != GrainType.UNMALTEDGRAIN
                        ? UnitSystem.toMetricWeight(current.mAmount, data.unit) * current.mExtract / 100.0
                        : UnitSystem.toMetricWeight(current.mAmount, data.unit) * current.mExtract / 100.0 * currentEffect;
                totalExtract += (100.0 - current.mMoisture) / 100.0 * extract;
            }

            if (totalExtract == 0.0) {
                return;
            }

            double targetExtract = shr(aTargetGravity, UnitSystem.convertGallons(data.bathVol, data.unit) / 1000.0);
            double maxExtract = 0.0;

            for (Malt current : aList) {
                GrainType type = current.mType;
                if (type != GrainType.GRAIN && type != GrainType.UNMALTEDGRAIN) {
                    double weight = UnitSystem.toMetricWeight(current.mAmount, data.unit);
                    double extract = current.mExtract;
                    double moisture = current.mMoisture;
                    double share = (100.0 - moisture) / 100.0 * (weight * extract / 100.0);
                    double newExtract = share / totalExtract * targetExtract;
                    current.mAmount = 0.0;
                    if (extract != 0.0) {
                        // A fermentable with mExtract 0 ends at amount 0. Otherwise the new weight
                        // is its new extract divided by the extract percent and the dry fraction;
                        // for USA recipes it is then converted with factor 0.454.
                        double amount = current.mAmount = NumberUtils.round(newExtract / extract * 100.0 / ((100.0 - moisture) / 100.0), 2);
                        if (data.unit == UnitSystem.USA) {
                            current.mAmount = UnitSystem.convertByFactor(amount, UnitSystem.USA, 0.454);
                        }
                    }
                    UnitSystem.toMetricWeight(current.mAmount, data.unit);
                    if (share > maxExtract) {
                        maxExtract = share;
                    }
                } else {
                    double weight = UnitSystem.toMetricWeight(current.mAmount, data.unit);
                    double extract = current.mExtract;
                    double mashExtract = weight * extract / 100.0 * data.effect / 100.0;
                    double moisture = current.mMoisture;
                    double share = (100.0 - moisture) / 100.0 * mashExtract;
                    double newExtract = share / totalExtract * targetExtract;
                    current.mAmount = 0.0;
                    if (extract != 0.0) {
                        // Grains also divide by the new efficiency. A grain asked for 2.88 of
                        // extract at 80 extract, 75 efficiency and 4 moisture gets 2.88 / 80 × 100
                        // / 75 × 100 / 0.96 = 5.00.
                        double amount = current.mAmount = NumberUtils.round(newExtract / extract * 100.0 / aEffect * 100.0
                                / ((100.0 - moisture) / 100.0), 2);
                        if (data.unit == UnitSystem.USA) {
                            current.mAmount = UnitSystem.convertByFactor(amount, UnitSystem.USA, 0.454);
                        }
                    }
                    UnitSystem.toMetricWeight(current.mAmount, data.unit);
                    if (share > maxExtract) {
                        maxExtract = share;
                    }
                }
            }

            // effect is updated only after all amounts are rebuilt, because the loops above read
            // the old data.effect to compute the current shares.
            data.effect = aEffect;
        }
    }

    // SET OBJECT BUSY
    public void setBusy(boolean aBoolBusy, BooleanListener aBooleanClients) {
        // The listener, which may be null, is called only when the busy state actually changes, so
        // repeated calls with the same value notify nobody.
        if (aBoolBusy) {
            notified = true;
        }
        if (busy != aBoolBusy) {
            busy = aBoolBusy;
            if (aBooleanClients != null) {
                aBooleanClients.onToggle(busy);
            }
        }
    }

    // SUB-CALLS FOR RECIPE CALCULATION
    public void calcActualEffect(List<Malt> aList) {

        // The planned total must be read before calcSugars runs, because that call overwrites the
        // sugar totals with full-efficiency values, which stay until calcGravity runs again.
        // Efficiency is the measured extract / 1000 divided by the planned total plus
        // full-efficiency crystal sugar, times 100. A zero batch volume or a zero planned total
        // leaves effect_act unchanged.
        double plannedSugars = data.OmashSugar + data.OcaraSugar + data.OextSugar + data.OsimpleSugar + data.OnotFermentSugar;

        if (data.bathVol != 0.0) {

            calcSugars(aList, 100.0);

            double extract = shr(data.OG_act, UnitSystem.convertGallons(data.bathVol_act, data.unit));

            if (plannedSugars != 0.0) {
                data.effect_act = NumberUtils.round(extract / 1000.0 / (plannedSugars + data.OcaraSugar) * 100.0, 2);
            }
        }
    }

    public void calcAcidAddition(AcidType acid, double aAmount) {

        waterProfile.acidAmoMtsp = (acid.ordinal() != 3 ? 0.2029 : 0.2) * aAmount;

        if (waterProfile.mashV == 0.0) {
            waterProfile.acidAlcalinM = 0.0;
            return;
        }

        // pKa values, density and molar mass of the acid
        double pKa1 = 0.0;
        double d = 0.0;
        double e = 0.0;
        double f = 0.0;
        double g = 0.0;

        // Ordinal 0 clears the alkalinity and returns. Ordinals 1 and 2 take f from SG_ML or
        // SG_MPH using acidStrenM. Ordinal 3 uses fixed values and forces acidStrenM to 100, a
        // change that stays in waterProfile.
        switch (acid.ordinal()) {
            case 0:
                waterProfile.acidAlcalinM = 0.0;
                return;
            case 1:
                pKa1 = 3.86;
                f = SG_ML(waterProfile.acidStrenM);
                e = 20.0;
                g = 90.08;
                d = 20.0;
                break;
            case 2:
                pKa1 = 2.12;
                d = 7.2;
                e = 12.44;
                g = 98.0;
                f = SG_MPH(waterProfile.acidStrenM);
                break;
            case 3:
                pKa1 = 3.14;
                d = 4.77;
                e = 6.39;
                g = 192.13;
                f = 1480.0;
                waterProfile.acidStrenM = 100;
                break;
            default:
                break;
        }

        // dissociation at mash pH 5.4
        double alpha1 = Math.pow(10.0, (5.4 - pKa1));
        // The exponents use a fixed pH of 5.4 rather than waterProfile.mashpH. The four terms are
        // normalized by alpha_med and weighted 1, 2 and 3, then scaled by amount per converted
        // mash volume, strength, f and 61, and divided by g. The result is negated.
        double alpha2 = Math.pow(10.0, (5.4 - d));
        double alpha3 = Math.pow(10.0, (5.4 - e));
        double alpha12 = alpha2 * alpha1;
        double alpha123 = alpha3 * alpha12;
        double alpha_med = 1.0 / (alpha1 + 1.0 + alpha12 + alpha123);

        waterProfile.acidAlcalinM = -(aAmount / UnitSystem.convertGallons(waterProfile.mashV, data.unit) * waterProfile.acidStrenM / 100.0 * f
                * (alpha123 * alpha_med * 3.0 + (alpha12 * alpha_med * 2.0 + alpha1 * alpha_med)) * 61.0) / g;
    }

    /**
     * Works as the inverse of calcPreBoilVol. A stored pre-boil volume of 27.1 with bathVol 22 and
     * boilOff 4 gives (26.03 − 22) / 4 × 60 ≈ 60.5, truncated to 60 minutes. The result stays 0
     * when the pre-boil volume does not exceed the batch volume or boilOff is 0.
     */
    public void calcBoilTime() {

        data.boilTime = 0;

        if (((data.bathPreBoilVol / 1.041) > data.bathVol) && (data.boilOff != 0.0)) {
            data.boilTime = (int) (((data.bathPreBoilVol / 1.041) - data.bathVol) / data.boilOff * 60.0);
        }
    }

    public void calcFermenterVol() {
        // scaleBatch runs this before calcBottlingVol, which subtracts from this result.
        data.fermenterVol = data.bathVol - data.kettleLoss;
    }

    public void calcPreBoilVol() {
        // Example: 60 minutes at 4 per hour with bathVol 22 gives 26, stored as 26 × 1.041 =
        // 27.066, rounded to 27.1.
        data.bathPreBoilVol = data.boilTime / 60.0 * data.boilOff + data.bathVol;
        data.bathPreBoilVol = NumberUtils.round(data.bathPreBoilVol * 1.041, 1);
    }

    public void calcGrainTotals(List<Malt> aList) {

        // fermentablesTotal sums every fermentable. grainMashTotal counts only grain, unmalted
        // grain and adjunct with MASH usage, which is the weight used for mash water and
        // absorption.
        data.fermentablesTotal = data.grainMashTotal = 0.0;

        if (0.0 == 0.0) {

            for (Malt current : aList
                    ) {
                data.fermentablesTotal += current.mAmount;

                if (current.mType == GrainType.GRAIN || current.mType == GrainType.UNMALTEDGRAIN || current.mType == GrainType.ADJUNCT) {
                    if (current.mUsage == GrainUsage.MASH) {
                        data.grainMashTotal += current.mAmount;
                    }
                }
            }
        }
    }

    public void calcTotalWater() {
        data.totalWaterVol = data.mashWaterVol + data.spargeWaterVol;
    }

    public void calcBottlingVol() {
        data.bottlingVol = data.fermenterVol - data.fermenterLoss;
    }

    // WATER CALCULATIONS
    public void calcMashWater(List<Malt> aList, boolean preBoil) {

        // Order matters: the pre-boil volume comes first (when preBoil is true), then the mash
        // water, then the sparge water, which subtracts mash water from the pre-boil volume, then
        // the total. Example: thickness 3 with 5 mashed gives 15; in USA units, 1.44 × 11 / 4 ≈
        // 3.96.
        if (preBoil) {
            calcPreBoilVol();
        }

        data.mashWaterVol = data.thickness * data.grainMashTotal;
        data.mashWaterVol = data.unit == UnitSystem.USA ? data.mashWaterVol / 4.0 : data.mashWaterVol;

        calcSpargeWater();
        calcTotalWater();

        if (waterCalc) {
            double result = 0.0;

            // The pH estimate reads CaM, MgM, HCO3M and acidAlcalinM from waterProfile, so
            // calcMashSalts and calcAcidAddition must have run first. With waterCalc true but
            // mashV 0, the stored pH becomes 0.
            if (waterProfile.mashV != 0.0) {
                // grain acidity of the mash
                double _total = 0.0;

                for (Malt current : aList
                        ) {
                    double cMALT;
                    double malt_factor_k;

                    // Only mashed grain and unmalted grain count, by category ordinal and with
                    // weight in pounds. Ordinals 0–4 add 0.28 × pounds × colour, 5 adds 2.5 plus
                    // 0.21 × colour × pounds per malt, 6 adds 38 per pound and 7 adds 95 per
                    // pound. Unmalted grain uses 38 per pound for category 6 and 0.2 × pounds ×
                    // colour otherwise; other grain categories add nothing.
                    if (current.mType == GrainType.UNMALTEDGRAIN && current.mUsage == GrainUsage.MASH) {
                        if (current.mCat.ordinal() == 6) {
                            _total += UnitSystem.toMetricWeight(current.mAmount, data.unit) * 2.205 * 38.0;
                            continue;
                        }
                        cMALT = UnitSystem.toMetricWeight(current.mAmount, data.unit) * 2.205;
                        malt_factor_k = 0.2;
                    } else {
                        if (current.mType != GrainType.GRAIN || current.mUsage != GrainUsage.MASH) {
                            continue;
                        }

                        switch (current.mCat.ordinal()) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                cMALT = UnitSystem.toMetricWeight(current.mAmount, data.unit) * 2.205;
                                malt_factor_k = 0.28;
                                break;
                            case 5: {
                                double caraMass = UnitSystem.toMetricWeight(current.mAmount, data.unit) * 2.205;
                                _total = 2.5 + (current.mColorL * 0.21 * caraMass + _total);
                                continue;
                            }
                            case 6:
                                _total += UnitSystem.toMetricWeight(current.mAmount, data.unit) * 2.205 * 38.0;
                                continue;
                            case 7:
                                _total += UnitSystem.toMetricWeight(current.mAmount, data.unit) * 2.205 * 95.0;
                                continue;
                            default:
                                continue;
                        }
                    }

                    _total += cMALT * malt_factor_k * current.mColorL;
                }

                if (data.fermentablesTotal != 0.0) {
                    // Residual alkalinity from the mash ions is scaled by mash thickness
                    // (converted volume per metric fermentable weight × 0.4792) and subtracted
                    // from the grain acidity per volume. The pH is 5.76 − acidity × 0.17, and
                    // exactly 5.76 when the grain total is 0. NaN becomes 0 and negative values
                    // become 0.1; a zero fermentable total skips the formula.
                    double alkalinity = (waterProfile.HCO3M + waterProfile.acidAlcalinM) * 0.819672 * 1.0002;
                    double calcium = waterProfile.CaM * 0.7143;
                    double residual = alkalinity - (waterProfile.MgM * 0.5879 + calcium);
                    double mashLiters = UnitSystem.convertGallons(waterProfile.mashV, data.unit);
                    double thicknessFactor = mashLiters / UnitSystem.toMetricWeight(data.fermentablesTotal, data.unit) * 0.4792;
                    double mashAcidity = (_total - UnitSystem.convertGallons(waterProfile.mashV, data.unit) * (residual / 50.0) * thicknessFactor / 1.5)
                            / UnitSystem.convertGallons(waterProfile.mashV, data.unit);
                    double mashpH = NumberUtils.round(5.76 - (_total == 0.0 ? 0.0 : mashAcidity) * 0.17, 2);
                    if (Double.isNaN(mashpH)) {
                        mashpH = 0.0;
                    }
                    result = mashpH < 0.0 ? 0.1 : mashpH;
                }

                result = NumberUtils.normalize(result);
            }

            waterProfile.mashpH = result;
        }
    }

    public void calcSpargeWater() {

        // Sparge water is the stored pre-boil volume minus the mash water plus grain absorption
        // (absorption divided by 4 for USA), never below 0. Example: 27.1 − 15 + 1.1 × 5 = 17.6.
        double brewWaterVol = ((data.bathPreBoilVol - data.mashWaterVol));
        double absorbed = data.grainMashTotal * data.grainAbsorb;

        data.spargeWaterVol = Math.max(brewWaterVol + (data.unit == UnitSystem.USA ? absorbed / 4.0 : absorbed), 0.0);
    }

    public void calcMashSalts(final double quantity) {
        // Each mash ion is the salt amount × a fixed factor / quantity plus the source ion blended
        // through calcDilutedIon, so quantity is the water volume the additions are spread over.
        // Calcium is assigned in one step, while the other ions are assigned from the salts and
        // then increased, so every ion is fully rebuilt on each call.
        if (quantity == 0) {
            waterProfile.CaM = 0.0;
        }

        double gyp = waterProfile.GypM;
        double caClFactor = (waterProfile.CaClM_di == 0 ? 95.4 : 71.9) * 3.785;
        double caCl = waterProfile.CaClM;
        double chalk = waterProfile.ChalkM;
        double lime = waterProfile.LimeM;

        double calcium = 232.7775 * gyp / quantity;
        calcium = caClFactor * caCl / quantity + calcium;
        calcium = chalk * 400.45300000000003 / quantity + calcium;
        calcium = lime * 540.99005 / quantity + calcium;

        double mgSO4 = waterProfile.MgSO4M;
        double mgCl = waterProfile.MgClM;
        waterProfile.MgM = mgCl * 119.49245 / quantity + 98.59925000000001 * mgSO4 / quantity;

        double soda = waterProfile.SodaM;
        double naCl = waterProfile.NaClM;
        waterProfile.NaM = naCl * 393.4129 / quantity + 273.69335 * soda / quantity;

        waterProfile.SO4M = mgSO4 * 389.7036 / quantity + gyp * 558.02255 / quantity;
        waterProfile.ClM = naCl * 606.5841 / quantity
                + (mgCl * 348.67420000000004 / quantity + (waterProfile.CaClM_di == 0 ? 168.79 : 127.26) * 3.785 * caCl / quantity);
        waterProfile.HCO3M = lime * 1645.5287500000002 / quantity + (chalk * 1219.79195 / quantity + soda * 726.2658 / quantity);

        // source / dilution water ions
        waterProfile.CaM = calcium + calcDilutedIon(IonType.CA, waterProfile.CaS, waterProfile.dilutedM, waterProfile.dilutedPercM);
        waterProfile.MgM += calcDilutedIon(IonType.MG, waterProfile.MgS, waterProfile.dilutedM, waterProfile.dilutedPercM);
        waterProfile.NaM += calcDilutedIon(IonType.NA, waterProfile.NaS, waterProfile.dilutedM, waterProfile.dilutedPercM);
        waterProfile.ClM += calcDilutedIon(IonType.CL, waterProfile.ClS, waterProfile.dilutedM, waterProfile.dilutedPercM);
        waterProfile.SO4M += calcDilutedIon(IonType.SO4, waterProfile.SO4S, waterProfile.dilutedM, waterProfile.dilutedPercM);
        waterProfile.HCO3M += calcDilutedIon(IonType.HCO3, waterProfile.HCO3S, waterProfile.dilutedM, waterProfile.dilutedPercM);

        waterProfile.CaM = NumberUtils.normalize(waterProfile.CaM);
        waterProfile.MgM = NumberUtils.normalize(waterProfile.MgM);
        waterProfile.NaM = NumberUtils.normalize(waterProfile.NaM);
        waterProfile.ClM = NumberUtils.normalize(waterProfile.ClM);
        waterProfile.SO4M = NumberUtils.normalize(waterProfile.SO4M);
        waterProfile.HCO3M = NumberUtils.normalize(waterProfile.HCO3M);

        // The 999 cap applies after normalize, so a very large addition shows 999 rather than its
        // computed value.
        waterProfile.CaM = NumberUtils.limit(waterProfile.CaM, 999);
        waterProfile.MgM = NumberUtils.limit(waterProfile.MgM, 999);
        waterProfile.NaM = NumberUtils.limit(waterProfile.NaM, 999);
        waterProfile.ClM = NumberUtils.limit(waterProfile.ClM, 999);
        waterProfile.SO4M = NumberUtils.limit(waterProfile.SO4M, 999);
        waterProfile.HCO3M = NumberUtils.limit(waterProfile.HCO3M, 999);
    }

    public void calcSpargeSalts(final double quantity) {
        // Uses the same formulas as calcMashSalts, but with the sparge salts, dilutedS and
        // dilutedPercS, and writes the Sp fields. The same source water ions are blended in.
        if (quantity == 0) {
            waterProfile.CaSp = 0.0;
        }

        double gyp = waterProfile.GypS;
        double caClFactor = (waterProfile.CaClS_di == 0 ? 95.4 : 71.9) * 3.785;
        double caCl = waterProfile.CaClS;
        double chalk = waterProfile.ChalkS;
        double lime = waterProfile.LimeS;

        double calcium = 232.7775 * gyp / quantity;
        calcium = caClFactor * caCl / quantity + calcium;
        calcium = chalk * 400.45300000000003 / quantity + calcium;
        calcium = lime * 540.99005 / quantity + calcium;

        double mgSO4 = waterProfile.MgSO4S;
        double mgCl = waterProfile.MgClS;
        waterProfile.MgSp = mgCl * 119.49245 / quantity + 98.59925000000001 * mgSO4 / quantity;

        double soda = waterProfile.SodaS;
        double naCl = waterProfile.NaClS;
        waterProfile.NaSp = naCl * 393.4129 / quantity + 273.69335 * soda / quantity;

        waterProfile.SO4Sp = mgSO4 * 389.7036 / quantity + gyp * 558.02255 / quantity;
        waterProfile.ClSp = naCl * 606.5841 / quantity
                + (mgCl * 348.67420000000004 / quantity + (waterProfile.CaClS_di == 0 ? 168.79 : 127.26) * 3.785 * caCl / quantity);
        waterProfile.HCO3Sp = lime * 1645.5287500000002 / quantity + (chalk * 1219.79195 / quantity + soda * 726.2658 / quantity);

        // source / dilution water ions
        waterProfile.CaSp = calcium + calcDilutedIon(IonType.CA, waterProfile.CaS, waterProfile.dilutedS, waterProfile.dilutedPercS);
        waterProfile.MgSp += calcDilutedIon(IonType.MG, waterProfile.MgS, waterProfile.dilutedS, waterProfile.dilutedPercS);
        waterProfile.NaSp += calcDilutedIon(IonType.NA, waterProfile.NaS, waterProfile.dilutedS, waterProfile.dilutedPercS);
        waterProfile.ClSp += calcDilutedIon(IonType.CL, waterProfile.ClS, waterProfile.dilutedS, waterProfile.dilutedPercS);
        waterProfile.SO4Sp += calcDilutedIon(IonType.SO4, waterProfile.SO4S, waterProfile.dilutedS, waterProfile.dilutedPercS);
        waterProfile.HCO3Sp += calcDilutedIon(IonType.HCO3, waterProfile.HCO3S, waterProfile.dilutedS, waterProfile.dilutedPercS);

        waterProfile.CaSp = NumberUtils.normalize(waterProfile.CaSp);
        waterProfile.MgSp = NumberUtils.normalize(waterProfile.MgSp);
        waterProfile.NaSp = NumberUtils.normalize(waterProfile.NaSp);
        waterProfile.ClSp = NumberUtils.normalize(waterProfile.ClSp);
        waterProfile.SO4Sp = NumberUtils.normalize(waterProfile.SO4Sp);
        waterProfile.HCO3Sp = NumberUtils.normalize(waterProfile.HCO3Sp);

        waterProfile.CaSp = NumberUtils.limit(waterProfile.CaSp, 999);
        waterProfile.MgSp = NumberUtils.limit(waterProfile.MgSp, 999);
        waterProfile.NaSp = NumberUtils.limit(waterProfile.NaSp, 999);
        waterProfile.ClSp = NumberUtils.limit(waterProfile.ClSp, 999);
        waterProfile.SO4Sp = NumberUtils.limit(waterProfile.SO4Sp, 999);
        waterProfile.HCO3Sp = NumberUtils.limit(waterProfile.HCO3Sp, 999);
    }

    // ion concentration after mixing with the dilution water
    public final double calcDilutedIon(IonType currentIon, double value, WaterDilution type, double percent) {

        // Blends the ion linearly as (1 − p / 100) × value + ppm × p / 100. Example: value 100
        // with RO for ordinal 0 at 40 percent gives 60 + 0.4 = 60.4.
        if (type == WaterDilution.NODILUTED) {
            return value;
        }

        double ppm_from = 0.0;

        // DISTILLED, and any type other than RO or SOURCE, blends with 0 ppm. RO uses 1 ppm for
        // ordinals 0, 1, 2 and 4, 5 ppm for ordinal 3 and 18 ppm for ordinal 5. SOURCE reads the
        // matching source ion from waterProfile.
        if (type != WaterDilution.DISTILLED) {
            if (type == WaterDilution.RO) {
                switch (currentIon.ordinal()) {
                    case 0:
                    case 1:
                    case 2:
                        ppm_from = 1.0;
                        break;
                    case 3:
                        ppm_from = 5.0;
                        break;
                    case 4:
                        ppm_from = 1.0;
                        break;
                    case 5:
                        ppm_from = 18.0;
                        break;
                }
            } else if (type == WaterDilution.SOURCE) {
                // Ordinals map by position: 3 reads ClS and 4 reads SO4S.
                switch (currentIon.ordinal()) {
                    case 0:
                        ppm_from = waterProfile.CaS;
                        break;
                    case 1:
                        ppm_from = waterProfile.MgS;
                        break;
                    case 2:
                        ppm_from = waterProfile.NaS;
                        break;
                    case 3:
                        ppm_from = waterProfile.ClS;
                        break;
                    case 4:
                        ppm_from = waterProfile.SO4S;
                        break;
                    case 5:
                        ppm_from = waterProfile.HCO3S;
                        break;
                }
            }
        }

        return (1.0 - percent / 100.0) * value + ppm_from * percent / 100.0;
    }
}
