/*
 * Tests Recipe's calculations directly, without the screen. Each test builds a Recipe for a
 * volume, fills Malt, Hop, MashStep and Yeast objects by hand, runs one calculation, and reads the
 * results from r.data, r.waterProfile or the model objects. The helpers use the same pale malt and
 * hop as the screen tests, so the numbers match RecipeActivityTest. fgMethod and abvMethod are
 * static fields on MyApp, so once set they stay set for later calculations in the same process.
 */
package dev.bradavio.brewersbook.recipe;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.hop.HopForm;
import app.hop.HopUsage;
import app.model.Adjunct;
import app.model.Hop;
import app.model.Malt;
import app.model.MashStep;
import app.model.Yeast;
import app.options.AbvMethod;
import app.options.FgMethod;
import app.options.UnitSystem;
import app.options.mash.MashRest;
import app.options.water.AcidType;
import app.options.water.WaterDilution;
import dev.bradavio.brewersbook.AppTestRunner;
import dev.bradavio.brewersbook.MyApp;

/** Recipe's calculation rules and libcore's, against values worked out by hand. */
@RunWith(AppTestRunner.class)
public class RecipeTest {

    private static Recipe recipe(double litres) {
        // Recipe id 0; only bathVol is set, and every other value keeps Recipe's defaults.
        Recipe r = new Recipe(RuntimeEnvironment.getApplication(), 0);
        r.data.bathVol = litres;
        return r;
    }

    private static Malt paleMalt(double kg) {
        Malt m = new Malt();
        m.mAmount = kg;
        m.mExtract = 80;
        m.mMoisture = 4;
        m.mColorL = 3;
        return m;
    }

    private static Hop hop(HopUsage usage, HopForm form, double minutes, int bag) {
        Hop h = new Hop();
        h.mAlfa = 10;
        h.mAmount = 30;
        h.mUsage = usage;
        h.mForm = form;
        h.mTime = minutes;
        h.mBag = bag;
        return h;
    }

    private static MashStep rest(double celsius, int minutes) {
        MashStep s = new MashStep();
        s.mStep = MashRest.SINGL_SAC;
        s.mTemp = celsius;
        s.mTime = minutes;
        return s;
    }

    @Test
    public void platoAndGravityConversions() {
        // P degrees Plato hold c = P / (100 - 0.386 P) kg of extract a litre, and SG = 1 + 0.386 c
        assertEquals(1.04857, Recipe.gravityToSg(12), 1e-9);
        // SG 1.040 gives c = 0.04 / 0.386 = 0.10363 and P = 10.363 / 1.04 = 9.964, expected as
        // 9.96.
        assertEquals(9.96, Recipe.sgToPlato(1.040), 1e-9);
        assertEquals(0.0, Recipe.sgToPlato(0), 1e-9);
        assertEquals(49.0, recipe(20).gravityToPoints(12), 1e-9);
        assertEquals(208.03, Recipe.shr(10, 2), 0.005);
        assertEquals(0.0, Recipe.OG(2.88, 0), 1e-9);
    }

    @Test
    public void tinsethIbuByUsageFormAndBag() {
        Recipe r = recipe(20);
        r.data.OG_SG = 1.050;
        List<Hop> hops = Arrays.asList(hop(HopUsage.BOIL, HopForm.PELLETE, 60, 0), hop(HopUsage.BOIL, HopForm.WHOLE, 60, 0),
                hop(HopUsage.BOIL, HopForm.PELLETE, 60, 1), hop(HopUsage.FIRST_WORT, HopForm.WHOLE, 20, 0),
                hop(HopUsage.MASH, HopForm.WHOLE, 60, 0), hop(HopUsage.HOPSTAND, HopForm.WHOLE, 20, 0));
        // calcIbu fills each hop's mIBU and sums them into data.IBU. 30 g at 10 % in 20 L is 150
        // mg/l, and 38.06 + 34.60 + 35.59 + 20.95 = 129.2, expected as 129.
        r.calcIbu(hops);
        // 150 mg/l alpha acid * 1.65 * 0.000125^0.05 * (1 - e^(-0.04 t)) / 4.15
        assertEquals(38.06, hops.get(0).mIBU, 1e-9);
        // Whole hops give the pellet value divided by 1.1: 38.06 / 1.1 = 34.60.
        assertEquals(34.60, hops.get(1).mIBU, 1e-9);
        // The same pellets with mBag 1 give 35.59, below the loose 38.06.
        assertEquals(35.59, hops.get(2).mIBU, 1e-9);
        assertEquals(20.95, hops.get(3).mIBU, 1e-9);
        // mash hops and (without the hop stand setting) hop stands give none
        assertEquals(129.0, r.data.IBU, 1e-9);
    }

    @Test
    public void gravityColourAbvAndFgMethods() {
        Recipe r = recipe(23);
        List<Malt> grain = new ArrayList<>(Arrays.asList(paleMalt(5)));
        List<Yeast> yeasts = new ArrayList<>();
        Yeast ale = new Yeast();
        ale.mAttenu = 75;
        yeasts.add(ale);
        List<MashStep> steps = new ArrayList<>(Arrays.asList(rest(65, 60), rest(72, 10)));

        MyApp.fgMethod = FgMethod.SIMPLE;
        // One recalculate call fills OG, fermentLevel, ABV, FG and colour in r.data together.
        r.recalculate(grain, steps, new ArrayList<Hop>(), yeasts);
        assertEquals(11.9444, r.data.OG, 1e-4);
        assertEquals(88.0, r.data.fermentLevel, 1e-9);
        // 61.38 % of 2.88 kg ferments in 23 L: 1.7677 / 23 / 0.020665 / 0.79067
        assertEquals(4.7, r.data.ABV, 1e-9);
        assertEquals(3.10, r.data.FG, 1e-9);
        // Morey: 1.4922 * (5 / 0.454 * 3 / (23 / 3.785))^0.6859
        assertEquals(4.8, r.data.colorSRM, 1e-9);

        // The ABV method is switched on MyApp and stays ALTERNATIVE for the ADVANCED run below.
        MyApp.abvMethod = AbvMethod.ALTERNATIVE;
        r.recalculate(grain, steps, new ArrayList<Hop>(), yeasts);
        // 4.704 * (1.048334 - 0.035)
        assertEquals(4.8, r.data.ABV, 1e-9);

        MyApp.fgMethod = FgMethod.ADVANCED;
        r.recalculate(grain, steps, new ArrayList<Hop>(), yeasts);
        // 65 C for 60 min: 92 - 250 / 60 = 88; 72 C for 10 min adds (75.5 - 3 - 75.5 + 4) * 0.93
        assertEquals(88.93, r.data.fermentLevel, 1e-9);
    }

    @Test
    public void mashAndSpargeSaltsAndDilution() {
        Recipe r = recipe(20);
        Recipe.WaterProfile w = r.waterProfile;
        w.CaS = 50;
        w.ClS = 40;
        w.SO4S = 80;
        w.CaClS = 2;
        w.CaClS_di = 1;
        r.calcSpargeSalts(10);
        // 2 g of calcium chloride dihydrate in 10 L: 71.9 and 127.26 mg/l per g/gal
        assertEquals(50 + 71.9 * 3.785 * 2 / 10, w.CaSp, 0.005);
        assertEquals(40 + 127.26 * 3.785 * 2 / 10, w.ClSp, 0.005);

        // half of the mash water from the source: its own ions
        w.dilutedM = WaterDilution.SOURCE;
        w.dilutedPercM = 50;
        // With source water as the diluent, both halves are source water, so the ions stay as they
        // were.
        r.calcMashSalts(10);
        assertEquals(40.0, w.ClM, 1e-9);
        assertEquals(80.0, w.SO4M, 1e-9);
        // half from RO water (Cl 5, SO4 1)
        w.dilutedM = WaterDilution.RO;
        r.calcMashSalts(10);
        // (40 + 5) / 2 = 22.5 and (80 + 1) / 2 = 40.5.
        assertEquals(22.5, w.ClM, 1e-9);
        assertEquals(40.5, w.SO4M, 1e-9);
    }

    @Test
    public void acidAdditionByType() {
        Recipe r = recipe(20);
        r.waterProfile.mashV = 15;
        r.waterProfile.acidStrenM = 88;
        // lactic 88 % weighs 1000 + 2.343 * 88 g/l; 2 ml in 15 L, 97.2 % dissociated at pH 5.4
        r.calcAcidAddition(AcidType.LACTIC, 2);
        assertEquals(-93.151, r.waterProfile.acidAlcalinM, 0.001);
        // 2 ml is 2 / 4.929 = 0.4058 US teaspoons.
        assertEquals(0.4058, r.waterProfile.acidAmoMtsp, 1e-9);
        // phosphoric 10 % weighs 1000 + 4.9 * 10 + 0.037 * 100 g/l; 5 ml in 15 L
        r.waterProfile.acidStrenM = 10;
        r.calcAcidAddition(AcidType.PHOSPHORIC, 5);
        assertEquals(-22.171, r.waterProfile.acidAlcalinM, 0.001);
        // A mash volume of zero yields zero alkalinity change, not a division error.
        r.waterProfile.mashV = 0;
        r.calcAcidAddition(AcidType.LACTIC, 2);
        assertEquals(0.0, r.waterProfile.acidAlcalinM, 1e-9);
    }

    @Test
    public void unitConversionToUsa() {
        Recipe r = recipe(23);
        List<Malt> grain = new ArrayList<>(Arrays.asList(paleMalt(5)));
        List<Hop> hops = new ArrayList<>(Arrays.asList(hop(HopUsage.BOIL, HopForm.PELLETE, 60, 0)));
        List<MashStep> steps = new ArrayList<>(Arrays.asList(rest(65.5, 60)));
        // Converts in place: 23 L / 3.785 = 6.08 gal, 5 kg / 0.454 = 11.01 lb, and 65.5 C * 1.8 +
        // 32 = 149.9 F.
        r.convertUnits(UnitSystem.USA, grain, steps, hops, new ArrayList<Adjunct>(), new ArrayList<Yeast>());
        assertEquals(6.08, r.data.bathVol, 1e-9);
        assertEquals(11.01, grain.get(0).mAmount, 1e-9);
        assertEquals(1.07, hops.get(0).mAmount, 1e-9);
        assertEquals(149.9, steps.get(0).mTemp, 1e-9);
        r.recalculate(grain, steps, hops, new ArrayList<Yeast>());
        // 11.01 lb * 0.454 kg and 6.08 gal * 3.785 L
        assertEquals(11.9348, r.data.OG, 1e-4);
        assertEquals(4.8, r.data.colorSRM, 1e-9);
    }
}
