/*
 * Tests BeerXML import against one inline document in two ways. One test goes end to end, through
 * RecipeListActivity's import menu item and a picked file. The others parse straight into a
 * BeerXmlImporter and read its lists. The XML has two of each ingredient kind and two mash steps,
 * so element order, index positions and per-element defaults can all be checked. parse() never
 * saves anything, while the end-to-end test reads the stored recipe back through loadRecipe.
 */
package app.collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.hop.HopUsage;
import app.model.Adjunct;
import app.model.Hop;
import app.model.Malt;
import app.model.MashStep;
import app.model.TimedNote;
import app.model.Yeast;
import app.options.MeasureUnit;
import app.options.TimeUnit2;
import app.options.yeast.YeastStep;
import dev.bradavio.brewersbook.AppTestRunner;
import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;
import dev.bradavio.brewersbook.recipe.Recipe;
import dev.bradavio.brewersbook.recipe_list.RecipeListActivity;

@RunWith(AppTestRunner.class)
public class BeerXmlImporterTest {

    /** The second MISC and MASH_STEP leave out fields that the first ones have. */
    static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<RECIPES><RECIPE>"
            + "<NAME>Test Stout</NAME><VERSION>1</VERSION><BREWER>Ann</BREWER><BATCH_SIZE>20</BATCH_SIZE>"
            + "<BOIL_SIZE>24</BOIL_SIZE><BOIL_TIME>60</BOIL_TIME><EFFICIENCY>75</EFFICIENCY>"
            + "<PRIMARY_AGE>10</PRIMARY_AGE><PRIMARY_TEMP>18</PRIMARY_TEMP>"
            + "<STYLE><NAME>Irish Stout</NAME></STYLE>"
            + "<FERMENTABLES><FERMENTABLE><NAME>Pale Malt</NAME><TYPE>Grain</TYPE><AMOUNT>4</AMOUNT><YIELD>80</YIELD><COLOR>3</COLOR></FERMENTABLE>"
            + "<FERMENTABLE><NAME>Roasted Barley</NAME><TYPE>Grain</TYPE><AMOUNT>0.4</AMOUNT><YIELD>70</YIELD><COLOR>300</COLOR></FERMENTABLE></FERMENTABLES>"
            + "<HOPS><HOP><NAME>Fuggle</NAME><ALPHA>4.5</ALPHA><AMOUNT>0.04</AMOUNT><USE>Boil</USE><TIME>60</TIME></HOP>"
            + "<HOP><NAME>Goldings</NAME><ALPHA>5</ALPHA><AMOUNT>0.02</AMOUNT><USE>Dry Hop</USE><TIME>4320</TIME></HOP></HOPS>"
            + "<MISCS><MISC><NAME>Irish Moss</NAME><TYPE>Fining</TYPE><USE>Boil</USE><TIME>15</TIME><AMOUNT>0.005</AMOUNT>"
            + "<AMOUNT_IS_WEIGHT>TRUE</AMOUNT_IS_WEIGHT><NOTES>clarity</NOTES></MISC>"
            + "<MISC><NAME>Lactic Acid</NAME><TYPE>Water Agent</TYPE><USE>Mash</USE><AMOUNT>0.002</AMOUNT></MISC></MISCS>"
            + "<YEASTS><YEAST><NAME>Irish Ale</NAME><TYPE>Ale</TYPE><FORM>Liquid</FORM><LABORATORY>Wyeast</LABORATORY>"
            + "<PRODUCT_ID>1084</PRODUCT_ID><AMOUNT>0.125</AMOUNT><ATTENUATION>73</ATTENUATION></YEAST></YEASTS>"
            + "<MASH><NAME>Single</NAME><MASH_STEPS><MASH_STEP><NAME>Sacch</NAME><TYPE>Infusion</TYPE><STEP_TEMP>66</STEP_TEMP>"
            + "<STEP_TIME>60</STEP_TIME><RAMP_TIME>5</RAMP_TIME><INFUSE_AMOUNT>12</INFUSE_AMOUNT><NOTES>rest</NOTES></MASH_STEP>"
            + "<MASH_STEP><NAME>Mash Out</NAME><TYPE>Temperature</TYPE><STEP_TEMP>76</STEP_TEMP><STEP_TIME>10</STEP_TIME></MASH_STEP>"
            + "</MASH_STEPS></MASH></RECIPE></RECIPES>";

    /**
     * Fills the importer's public lists from XML by calling parseRecipe on a fresh Recipe with id
     * 0. It returns the importer so its hops, miscs, yeasts and mashSteps can be inspected.
     */
    private static BeerXmlImporter parse() throws Exception {
        BeerXmlImporter importer = new BeerXmlImporter(RuntimeEnvironment.getApplication());
        importer.parseRecipe(new Recipe(RuntimeEnvironment.getApplication(), 0),
                new ByteArrayInputStream(XML.getBytes(StandardCharsets.UTF_8)));
        return importer;
    }

    @Test
    public void importsAPickedBeerXmlFileAsASavedRecipe() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File file = new File(app.getFilesDir(), "stout.xml");
        Files.write(file.toPath(), XML.getBytes(StandardCharsets.UTF_8));
        RecipeListActivity list = Robolectric.buildActivity(RecipeListActivity.class).setup().get();
        PopupMenu popup = new PopupMenu(list, list.toolbar);
        list.onCreateOptionsMenu(popup.getMenu());
        list.onOptionsItemSelected(popup.getMenu().findItem(R.id.menu_import_beerXML));
        Intent pick = shadowOf(list).getNextStartedActivityForResult().intent;
        // The picker intent wraps the real request in EXTRA_INTENT, and that inner intent asks for
        // text/xml files.
        assertEquals("text/xml", ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        shadowOf(list).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // There is only one idle here and no task to wait on, so the import must be done once the
        // main looper's queued work has run.
        shadowOf(Looper.getMainLooper()).idle();

        // The imported stout is the second adapter item, after the recipe already in the list.
        assertEquals(2, list.adapter.getItemCount());
        int id = list.adapter.recipes.get(1).id;
        // Building a Recipe from the id reads the saved row back, rather than using the importer's
        // own objects.
        Recipe recipe = new Recipe(null, id);
        assertEquals("Test Stout", recipe.data.name);
        assertEquals("Irish Stout", recipe.data.styleName);
        List<Malt> grains = new ArrayList<>();
        List<Hop> hops = new ArrayList<>();
        List<MashStep> steps = new ArrayList<>();
        List<Adjunct> others = new ArrayList<>();
        List<Yeast> yeasts = new ArrayList<>();
        // loadRecipe fills the lists it is given. The notes list and water profile are passed but
        // not checked.
        MyApp.purchaseHelper.loadRecipe(id, grains, hops, steps, others, yeasts, new ArrayList<TimedNote>(), recipe.waterProfile);
        assertEquals("Roasted Barley", grains.get(1).mName);
        // 3 °L is 3.3038 SRM, and EBC is SRM * 1.97
        assertEquals(3.3038 * 1.97, grains.get(0).mColorEBC, 1e-6);
        assertEquals("Goldings", hops.get(1).mName);
        assertEquals("Lactic Acid", others.get(1).mName);
        assertEquals("Wyeast", yeasts.get(0).mLab);
        assertEquals("Mash Out", steps.get(1).mName);
        // The XML has exactly two of each of the five kinds, so this shows nothing was dropped or
        // doubled on the way to the database.
        assertEquals(2 + 2 + 2 + 2 + 2, grains.size() + hops.size() + others.size() + yeasts.size() + steps.size());
    }

    @Test
    public void aMiscOrMashStepDoesNotTakeThePreviousOnesFields() throws Exception {
        BeerXmlImporter importer = parse();
        Adjunct moss = importer.miscs.get(0), acid = importer.miscs.get(1);
        // Irish Moss has AMOUNT_IS_WEIGHT TRUE and gets grams. Lactic Acid leaves the flag out and
        // gets ML, so the flag is not carried over.
        assertEquals(MeasureUnit.G, moss.mUnit);
        // A note is a newline followed by NOTES. With no NOTES only the newline remains, as the
        // acid shows.
        assertEquals("\nclarity", moss.mNote);
        assertEquals(MeasureUnit.ML, acid.mUnit);
        assertEquals("\n", acid.mNote);
        // Lactic Acid has no TIME, so it gets 0 rather than Irish Moss's 15.
        assertEquals(0, acid.mTime, 0);
        MashStep mashOut = importer.mashSteps.get(1);
        // Sacch keeps its RAMP_TIME of 5. Mash Out leaves out RAMP_TIME, INFUSE_AMOUNT and NOTES,
        // and gets 0, 0 and an empty note rather than 5, 12 and rest.
        assertEquals(5, importer.mashSteps.get(0).mRampTime);
        assertEquals(0, mashOut.mRampTime);
        assertEquals(0, mashOut.mAmount, 0);
        assertEquals("", mashOut.mNote);
    }

    @Test
    public void dryHopTimesAndFermentationStagesAreInDays() throws Exception {
        BeerXmlImporter importer = parse();
        Hop dry = importer.hops.get(1);
        assertEquals(HopUsage.DRY_HOP, dry.mUsage);
        // TIME 4320 minutes divided by 1440 minutes per day gives 3 days.
        assertEquals(3, dry.mTime, 0);
        // Index 1 is the entry after the single YEAST element. It is the primary stage built from
        // PRIMARY_TEMP 18 and PRIMARY_AGE 10, with its time in days.
        Yeast primary = importer.yeasts.get(1);
        assertEquals(YeastStep.PRIMARY, primary.mStep);
        assertEquals(18, primary.mTemp, 0);
        assertEquals(10, primary.mTime, 0);
        assertEquals(TimeUnit2.DAY, primary.mTimeUnit);
    }
}
