/*
 * Loads one recipe from the database, a library JSON or a BeerXML text into a Recipe object and
 * seven adapter lists, then keeps them in step as the user edits. Item dialogs and inventory
 * pickers report back through the listener methods and onActivityResult, which write form fields
 * into list rows, mark the recipe busy and call recalcAndRefresh. The busy flag drives the save
 * menu item and the prompt on leaving; saveRecipe writes everything through MyApp.purchaseHelper,
 * and the same lists feed the summary rows, the PDF sheet and the library upload.
 */
package dev.bradavio.brewersbook.recipe;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;

import app.backup.io.BackupRecipe;
import app.brewing.BooleanListener;
import app.brewing.ItemActionListener;
import app.brewing.RecipeActionListener;
import app.brewing.RecipeHost;
import app.brewing.SrmColors;
import app.cloud.ServerCallback;
import app.collections.BeerXmlImporter;
import app.dialog.BatchVolumeDialog;
import app.grain.GrainCategory;
import app.grain.GrainType;
import app.grain.GrainUsage;
import app.grain.edit.GrainEditDialog;
import app.hop.HopForm;
import app.hop.HopType;
import app.hop.HopUsage;
import app.hop.ui.HopEditFragment;
import app.ingredient.dialog.ItemDialog;
import app.model.Adjunct;
import app.model.Hop;
import app.model.Malt;
import app.model.MashStep;
import app.model.MiscIngredient;
import app.model.TimedNote;
import app.model.Yeast;
import app.options.CatalogType;
import app.options.GravityUnit;
import app.options.ItemType;
import app.options.MeasureUnit;
import app.options.TimeUnit2;
import app.options.UnitSystem;
import app.options.adjunct.AdjunctType;
import app.options.adjunct.AdjunctUsage;
import app.options.mash.MashRest;
import app.options.mash.MashStepMethod;
import app.options.yeast.Flocculation;
import app.options.yeast.YeastForm;
import app.options.yeast.YeastStep;
import app.options.yeast.YeastType;
import app.recipe.editor.RecipeEditor;
import app.recipe.editor.SummaryAdapter;
import app.recipe.grain.GrainListAdapter;
import app.recipe.grain.WaterVolumesPanel;
import app.recipe.hops.HopListAdapter;
import app.recipe.hops.HopsPanel;
import app.recipe.log.LogEntryDialog;
import app.recipe.log.LogListAdapter;
import app.recipe.notes.NotesTab;
import app.recipe.ui.RecipeTabHolder;
import app.recipe.ui.RecipeTabsAdapter;
import app.recipe.ui.carbon.CarbonationTab;
import app.recipe.yeast.YeastAdapter;
import app.recipe.yeast.YeastPitchPanel;
import app.text.TextStyle;
import app.ui.yeast.YeastFormPage;
import app.util.DateTimeUtils;
import common.base.util.math.NumberUtils;
import recipe.ui.editor.StepEditDialog;
import recipe.ui.editor.StepListAdapter;
import recipe.ui.editor.WaterViewHolder;
import recipe.ui.list.OtherIngredientAdapter;
import ui.ref.other.OtherEditFragment;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;
import dev.bradavio.brewersbook.RegistrationActivity;
import dev.bradavio.brewersbook.netlib.RecipeLib;
import dev.bradavio.brewersbook.pdf.PDFHelper;
import dev.bradavio.brewersbook.ref.grain.RefGrainSelectActivity;
import dev.bradavio.brewersbook.ref.hop.RefHopSelectActivity;
import dev.bradavio.brewersbook.ref.other.RefOtherSelectActivity;
import dev.bradavio.brewersbook.ref.water.RefWaterSelectActivity;
import dev.bradavio.brewersbook.ref.yeast.RefYeastSelectActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The recipe screen. It holds the recipe and its ingredient lists, shows the seven tabs that
 * RecipeTabsAdapter builds in a pager under a tab bar, opens the item dialogs and the inventory
 * pickers, recalculates, and saves, prints and publishes the recipe. The tabs, adapters and
 * dialogs reach it through casts of their context.
 */
public class RecipeActivity extends AppCompatActivity implements RecipeHost, ItemActionListener,
        RecipeActionListener, BooleanListener, GrainListAdapter.GrainHost, PDFHelper.ActivityHost, ServerCallback {

    // Dialog request codes, as the dialogs pass them back to handleDialogResult.
    private static final int DIALOG_SCALE_GRAVITY = 1, DIALOG_BATCH_VOLUME = 2, DIALOG_LOG = 3, DIALOG_IMAGE = 4;
    // Activity request codes: a picker uses 100 plus the id of the item type it fills.
    private static final int PICK_ITEM = 100, PICK_IMAGE = 200, PRINT_RECIPE = 201, PRINT_LOG = 202;

    /**
     * Created in onCreate before the adapters, which read it when they are built; every
     * calculation and save goes through this one object.
     */
    public Recipe recipe;
    public Toolbar toolbar;
    /**
     * Shown while a library upload runs and hidden again by onResponse or onError.
     */
    public View progressView;
    public TabLayout tabLayout;
    /**
     * Built after the lists are filled; its tabCount sets the pager's offscreen limit, and its
     * viewHolders list holds the pages that onPageSelected rebinds.
     */
    public RecipeTabsAdapter pagerAdapter;
    /**
     * Tells the recipe list to reload rather than patch the row in place.
     */
    public boolean listUpdated = false;

    // lists shown by the tabs
    public SummaryAdapter<MiscIngredient> summaryList;
    public GrainListAdapter<Malt> grainList;
    public HopListAdapter<Hop> hopList;
    public OtherIngredientAdapter<Adjunct> otherList;
    public YeastAdapter<Yeast> yeastList;
    /**
     * stepList and stepAdapter are the same adapter.
     */
    public StepListAdapter<MashStep> stepList;
    public StepListAdapter<MashStep> stepAdapter;
    public LogListAdapter<TimedNote> logList;

    // recyclers and drag helpers, set by the tabs
    public RecyclerView extraRecycler;
    public RecyclerView grainRecyclerView;
    public RecyclerView hopRecycler;
    public RecyclerView otherRecycler;
    public RecyclerView yeastRecycler;
    public RecyclerView stepRecycler;
    public RecyclerView logRecycler;
    public ItemTouchHelper grainTouchHelper;
    public ItemTouchHelper hopTouchHelper;
    public ItemTouchHelper otherTouchHelper;
    public ItemTouchHelper yeastTouchHelper;

    // the tabs, set by RecipeTabsAdapter
    public RecipeEditor summaryFragment;
    public WaterVolumesPanel overviewPanel;
    public HopsPanel hopsPanel;
    public WaterViewHolder waterPanel;
    public YeastPitchPanel fermentationPanel;
    public CarbonationTab carbonationPanel;
    public NotesTab notesPanel;

    private ViewPager2 viewPager;
    /**
     * Null until onCreateOptionsMenu runs, which is why onToggle checks it before enabling the
     * save item.
     */
    private Menu menu;
    private TextView ogText, fgText, abvText, ibuText, colorText;
    private View colorSwatch;
    /**
     * Created on the first upload and reused after that.
     */
    private RecipeLib recipeLib;
    /**
     * Server id passed with a library recipe; it stays 0 when the intent has none, and
     * sendToLibrary sends it as it is.
     */
    private int netId = 0;

    // item forms, opened in RECIPE mode
    private final GrainEditDialog grainForm = new GrainEditDialog();
    private final HopEditFragment hopForm = new HopEditFragment();
    private final OtherEditFragment otherForm = new OtherEditFragment();
    private final YeastFormPage yeastForm = new YeastFormPage();
    private final StepEditDialog stepForm = new StepEditDialog();
    /**
     * The last dialog that each form built. A second tap while one is showing does nothing, and a
     * picker result opens a new one only when none is showing, so it fills the dialog already on
     * screen.
     */
    private AlertDialog grainDialog, hopDialog, otherDialog, yeastDialog, stepDialog;

    /**
     * Views are looked up first, then the recipe and its lists are filled from the chosen source
     * and the results calculated, and only then are the tabs built, so every tab binds against
     * loaded data and the result bar shows the first values.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened before any of the load or save calls below.
        MyApp.purchaseHelper.open();

        setContentView(R.layout.recipe_activity);
        toolbar = findViewById(R.id.toolbar);
        getDelegate().setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressView = findViewById(R.id.progressRecipe);
        tabLayout = findViewById(R.id.tabLayoutRecipe);
        viewPager = findViewById(R.id.pagerRecipe);
        ogText = findViewById(R.id.textResultOG);
        fgText = findViewById(R.id.textResultFG);
        abvText = findViewById(R.id.textResultABV);
        ibuText = findViewById(R.id.textResultIBU);
        colorText = findViewById(R.id.textResultColor);
        colorSwatch = findViewById(R.id.viewResultColor);

        // The list opens a stored recipe by ID, a library recipe as JSON (jdata) with its server
        // id, or a BeerXML text (ACTION_VIEW with jdata). ID 0 without jdata starts a new recipe.
        Intent intent = getIntent();
        int id = intent.getIntExtra("ID", 0);
        String jdata = intent.getStringExtra("jdata");
        netId = intent.getIntExtra("netID", 0);
        // Missing extras read as 0, and a missing catalog extra falls back to the ID of RECIPES.
        CatalogType catalog = CatalogType.fromId(intent.getIntExtra("catalog", CatalogType.RECIPES.getId()));

        // JSON and XML sources always start with ID 0, so saveRecipe treats them as new; a stored
        // recipe passes its own ID through.
        recipe = new Recipe(this, jdata == null ? id : 0);
        // The gravity setting is kept as a numeric string; when it is not set, "0" is parsed and
        // GravityUnit.fromId(0) is used.
        recipe.gravityMode = GravityUnit.fromId(Integer.parseInt(MyApp.defaultPrefs.getString(
                getString(R.string.PREF_GRAVITY_UNITS), "0")));

        // The adapters read the recipe when they are built.
        summaryList = new SummaryAdapter<>(this);
        grainList = new GrainListAdapter<>(this);
        hopList = new HopListAdapter<>(this);
        otherList = new OtherIngredientAdapter<>(this);
        yeastList = new YeastAdapter<>(this);
        stepList = stepAdapter = new StepListAdapter<>(this);
        logList = new LogListAdapter<>(this);

        if (jdata == null) {
            if (recipe.recipeId == 0) {
                // A new entry goes to the catalog the list shows; the cloud list makes recipes.
                recipe.category = (catalog == CatalogType.BATCHES) ? CatalogType.BATCHES : CatalogType.RECIPES;
                // A blank recipe gets its derived volumes worked out once from its defaults:
                // pre-boil first, then fermenter, then bottling.
                recipe.calcPreBoilVol();
                recipe.calcFermenterVol();
                recipe.calcBottlingVol();
            }
            // Runs for new recipes too, with ID 0. The adapters' own item lists are handed over,
            // so what is loaded is already what the tabs show.
            MyApp.purchaseHelper.loadRecipe(recipe.recipeId, grainList.items, hopList.items, stepList.items,
                    otherList.items, yeastList.items, logList.items, recipe.waterProfile);
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            loadXml(jdata);
        } else {
            loadJson(jdata);
        }

        // Grain totals and mash water are worked out after recalculate, in the same order that
        // recalcAndRefresh uses.
        recipe.recalculate(grainList.items, stepList.items, hopList.items, yeastList.items);
        recipe.calcGrainTotals(grainList.items);
        recipe.calcMashWater(grainList.items, false);
        // A recipe that did not come from the database has nothing stored yet.
        recipe.setBusy(recipe.recipeId == 0 && jdata != null, this);

        // A missing or empty name falls back to the NewRecipe string, and the subtitle shows the
        // catalog.
        setTitle(recipe.data.name == null || recipe.data.name.isEmpty() ? getString(R.string.NewRecipe) : recipe.data.name);
        toolbar.setSubtitle(recipe.category.toString());

        pagerAdapter = new RecipeTabsAdapter(this);
        // With a limit of tabCount - 1 every page is within reach of every other, so the pager
        // builds and keeps all of them rather than dropping distant tabs.
        viewPager.setOffscreenPageLimit(pagerAdapter.tabCount - 1);
        viewPager.setAdapter(pagerAdapter);
        // Tab titles are taken by position from recipe_tabs, so that array needs an entry for
        // every tab the adapter builds.
        final String[] titles = getResources().getStringArray(R.array.recipe_tabs);
        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                tab.setText(titles[position]);
            }
        }).attach();
        // A tab shown again is filled anew, so edits made on the other tabs show up there.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Only a holder that is a RecipeTabHolder is rebound; any other page is left as it
                // was.
                RecyclerView.ViewHolder holder = pagerAdapter.viewHolders.get(position);
                if (holder instanceof RecipeTabHolder) {
                    ((RecipeTabHolder) holder).bind();
                }
            }
        });

        updateResultViews();
    }

    /**
     * Reads a library recipe: the JSON of a BackupRecipe. Its inner data objects are created on
     * this recipe, so fields the JSON lacks keep their defaults.
     */
    private void loadJson(String jdata) {
        // BrewData, WaterProfile and YeastStarter are inner classes of Recipe, so each creator
        // builds the object that Gson fills with recipe.new, tying it to this recipe.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Recipe.BrewData.class, new InstanceCreator<Recipe.BrewData>() {
                    @Override
                    public Recipe.BrewData createInstance(java.lang.reflect.Type type) {
                        return recipe.new BrewData();
                    }
                })
                .registerTypeAdapter(Recipe.WaterProfile.class, new InstanceCreator<Recipe.WaterProfile>() {
                    @Override
                    public Recipe.WaterProfile createInstance(java.lang.reflect.Type type) {
                        return recipe.new WaterProfile();
                    }
                })
                .registerTypeAdapter(Recipe.YeastStarter.class, new InstanceCreator<Recipe.YeastStarter>() {
                    @Override
                    public Recipe.YeastStarter createInstance(java.lang.reflect.Type type) {
                        return recipe.new YeastStarter();
                    }
                })
                .create();
        try {
            BackupRecipe backup = gson.fromJson(jdata, BackupRecipe.class);
            recipe.uuid = backup.UUID;
            // Library and XML catalogs, or no catalog at all, become RECIPES; BATCHES and any
            // other stored catalog are kept.
            recipe.category = backup.catalog == null || backup.catalog == CatalogType.NET_RECIPES
                    || backup.catalog == CatalogType.XML_RECIPES ? CatalogType.RECIPES : backup.catalog;
            if (backup.recipeData != null) {
                recipe.data = backup.recipeData;
            }
            // JSON without a unit gets METRIC, because setupUnitSpinner and the label calls read
            // recipe.data.unit.
            if (recipe.data.unit == null) {
                recipe.data.unit = UnitSystem.METRIC;
            }
            if (backup.recipeStarter != null) {
                recipe.yeastStarter = backup.recipeStarter;
            }
            // Water data is taken only when the flag is set and the object is present; otherwise
            // the recipe keeps the profile and the waterCalc value it was created with.
            if (backup.waterCalc && backup.recipeWaterData != null) {
                recipe.waterCalc = true;
                recipe.waterProfile = backup.recipeWaterData;
            }
            // Rows are appended to the adapters' lists, which are still empty at this point in
            // onCreate.
            grainList.items.addAll(backup.listGrain);
            hopList.items.addAll(backup.listHop);
            stepList.items.addAll(backup.listSteps);
            otherList.items.addAll(backup.listOther);
            yeastList.items.addAll(backup.listYeast);
            // The brew log is stored again under this recipe when it is saved.
            for (TimedNote note : backup.listLog) {
                note.mID = 0;
                logList.items.add(note);
            }
        } catch (RuntimeException e) {
            // JSON errors and null lists both end here; rows appended before the failure stay in
            // the lists, and the screen still opens.
            e.printStackTrace();
            MyApp.showSnackbar(findViewById(android.R.id.content), getString(R.string.DataRequestError), 3000, 2);
        }
    }

    /**
     * Reads a BeerXML text into the recipe and the lists.
     */
    private void loadXml(String xml) {
        BeerXmlImporter importer = new BeerXmlImporter(this);
        try {
            // The text is decoded as UTF-8 bytes. The importer writes into recipe, and only its
            // misc list is copied into one of the lists here.
            importer.loadInto(recipe, new ByteArrayInputStream(xml.getBytes("UTF-8")));
            otherList.items.addAll(importer.miscs);
        } catch (Exception e) {
            // Any failure, including the checked encoding exception, only shows the ImportFailed
            // message.
            e.printStackTrace();
            MyApp.showSnackbar(findViewById(android.R.id.content), getString(R.string.ImportFailed), 3000, 2);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.recipe_menu, menu);
        this.menu = menu;
        // The save item starts out in the busy state; later changes arrive through onToggle.
        menu.findItem(R.id.menu_save).setEnabled(recipe.busy);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up navigation goes through onBackPressed, so the unsaved-changes prompt applies to it
        // too.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.menu_save) {
            saveRecipe();
            return true;
        } else if (id == R.id.menu_scale_batch) {
            // The dialog is a shared instance: its fields are set before createDialog, and the
            // guard keeps a second tap from building it again. The new volume comes back to
            // handleDialogResult under DIALOG_BATCH_VOLUME.
            if (!BatchVolumeDialog.getInstance().isDialogShowing()) {
                BatchVolumeDialog.getInstance().batchVolume = recipe.data.bathVol;
                BatchVolumeDialog.getInstance().units = recipe.data.unit;
                BatchVolumeDialog.getInstance().createDialog(this, R.layout.dialog_batch_volume, this, DIALOG_BATCH_VOLUME);
            }
            return true;
        } else if (id == R.id.menu_print) {
            // Starts the document picker; the sheet is drawn only after a location comes back in
            // onActivityResult.
            createPdfDocument(recipe.data.name, PRINT_RECIPE);
            return true;
        } else if (id == R.id.menu_send) {
            sendToLibrary();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Unsaved changes are offered for saving before the screen closes.
     */
    @Override
    public void onBackPressed() {
        if (!recipe.busy) {
            finishWithResult();
            return;
        }
        // Three choices: save and close, discard and close, or stay on the recipe.
        new AlertDialog.Builder(this)
                .setMessage(R.string.recipe_save_changes)
                .setPositiveButton(R.string.recipe_menu_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Save closes the screen only when saveRecipe succeeds, so after a failed
                        // save the user stays on the recipe with the error shown; Cancel only
                        // dismisses the dialog.
                        if (saveRecipe()) {
                            finishWithResult();
                        }
                    }
                })
                .setNegativeButton(R.string.recipe_discard, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishWithResult();
                    }
                })
                .setNeutralButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Returns to the recipe list with the extras it reads: "udateList" asks for a reload and "id"
     * names the row to refresh.
     */
    private void finishWithResult() {
        Intent data = new Intent();
        data.putExtra("udateList", listUpdated);
        // recipeId is 0 when the recipe was never saved.
        data.putExtra("id", recipe.recipeId);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Copies the note fields, which their tabs do not bind, into the recipe.
     */
    private void copyNotes() {
        // A tab that was never built has no field to read, and then the recipe keeps the note text
        // it already had.
        if (notesPanel != null) {
            recipe.data.notes = notesPanel.notesEdit.getText().toString();
            recipe.data.tasteNote = notesPanel.tasteNotesEdit.getText().toString();
        }
        if (carbonationPanel != null) {
            recipe.data.carbonNote = carbonationPanel.notesEdit.getText().toString();
        }
    }

    /**
     * Saves the recipe with its lists. Log entries are written once, when they are new, and then
     * read back so that they carry their row ids. Returns false when nothing was saved.
     */
    private boolean saveRecipe() {
        // Notes are copied first, so the text in the open fields is what gets stored.
        copyNotes();
        boolean isNew = recipe.recipeId == 0;
        // A UUID is made once, on the first save, and kept after that, so later saves and library
        // uploads carry the same one.
        if (recipe.uuid == null || recipe.uuid.isEmpty()) {
            recipe.uuid = UUID.randomUUID().toString();
        }
        // Stored in whole seconds: 12345 milliseconds becomes 12.
        recipe.data.dateUpdate = System.currentTimeMillis() / 1000L;

        // Only entries without a row id are passed on; entries that are already stored were
        // written when they were edited or deleted.
        List<TimedNote> newLogs = new ArrayList<>();
        for (TimedNote note : logList.items) {
            if (note.mID == 0) newLogs.add(note);
        }

        long res = MyApp.purchaseHelper.saveRecipe(recipe, grainList.items, hopList.items, stepList.items,
                otherList.items, yeastList.items, newLogs);
        // -999 is the limit of the free licence, shown together with the offer to upgrade, and -1
        // is a plain failure. In both cases busy stays set, so the save action stays available.
        if (res == -999) {
            MyApp.showSnackbarWithGetPro(toolbar, getString(R.string.FreeLicensExceeded));
            return false;
        }
        if (res == -1) {
            MyApp.showSnackbar(toolbar, getString(R.string.OperationFailed), 3000, 2);
            return false;
        }

        if (!newLogs.isEmpty()) {
            List<TimedNote> logs = new ArrayList<>();
            // Only the log list is wanted from this reload: the other lists and the WaterProfile
            // passed in are thrown away, so the shown rows and recipe.waterProfile are untouched.
            // The reloaded entries carry their row ids, so the next save does not pass them again.
            MyApp.purchaseHelper.loadRecipe(recipe.recipeId, new ArrayList<Malt>(), new ArrayList<Hop>(),
                    new ArrayList<MashStep>(), new ArrayList<Adjunct>(), new ArrayList<Yeast>(), logs, recipe.new WaterProfile());
            logList.items.clear();
            logList.items.addAll(logs);
            logList.notifyDataSetChanged();
        }

        // Only a first save asks the list to reload; saving a stored recipe lets the list refresh
        // just its row.
        if (isNew) {
            listUpdated = true;
        }
        // Clearing busy also disables the save item through onToggle.
        recipe.setBusy(false, this);
        MyApp.showSnackbar(toolbar, getString(R.string.recipe_saved), 2000, 1);
        return true;
    }

    /**
     * Shows the recipe's unit system in the unit spinner of the general tab.
     */
    public void setupUnitSpinner(Spinner spinner) {
        // The unit ID is used as the spinner position, so the unit spinner's entries must follow
        // the IDs; false skips the selection animation.
        spinner.setSelection(recipe.data.unit.getId(), false);
    }

    /**
     * Works out the grain totals and the mash and sparge water for the grain tab, which shows
     * them.
     */
    public void setupOverviewPanel() {
        // Unlike recalcAndRefresh, this does not run recalculate; it only redoes the grain totals
        // and mash water before refreshing the panel labels.
        recipe.calcGrainTotals(grainList.items);
        recipe.calcMashWater(grainList.items, false);
        overviewPanel.refreshLabels();
    }

    /**
     * Converts the recipe and every list to the unit system, then recalculates and refreshes.
     */
    public void convertUnit(UnitSystem unitSystem) {
        // convertUnits changes the values in the rows themselves, and recalcAndRefresh then
        // recalculates and redraws every built tab from them.
        recipe.convertUnits(unitSystem, grainList.items, stepList.items, hopList.items, otherList.items, yeastList.items);
        recalcAndRefresh();
    }

    public void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // The chosen image comes back to onActivityResult under PICK_IMAGE, which passes it to
        // setLogoFromUri.
        startActivityForResult(intent, PICK_IMAGE);
    }

    /**
     * Rebuilds the summary on the general tab: the logo row first, then the style and one titled
     * group for each kind of ingredient.
     */
    public void populateSummaryList() {
        // The adapter's list is cleared and rebuilt in place, then notified once at the end.
        List<MiscIngredient> rows = summaryList.items;
        rows.clear();
        UnitSystem unit = recipe.data.unit;
        // The logo row always comes first, even when the recipe has no logo.
        rows.add(summaryRow(ItemType.LOGO, "", "", 0));

        if (recipe.data.styleName != null && !recipe.data.styleName.isEmpty()) {
            String style = "<b>" + recipe.data.styleName + "</b>";
            // A styleOG_MAX of 0 means no style ranges were loaded, and then only the name in bold
            // tags is shown; with ranges, two more lines with the OG, FG, ABV, IBU and SRM ranges
            // follow.
            if (recipe.data.styleOG_MAX > 0) {
                style += "\n" + getString(R.string.OG) + " " + UnitSystem.toThreeDecimalString(recipe.data.styleOG_MIN)
                        + "-" + UnitSystem.toThreeDecimalString(recipe.data.styleOG_MAX)
                        + ", " + getString(R.string.FG) + " " + UnitSystem.toThreeDecimalString(recipe.data.styleFG_MIN)
                        + "-" + UnitSystem.toThreeDecimalString(recipe.data.styleFG_MAX)
                        + "\n" + getString(R.string.ABV) + " " + UnitSystem.toOneDecimalString(recipe.data.styleABV_MIN)
                        + "-" + UnitSystem.toOneDecimalString(recipe.data.styleABV_MAX) + "%"
                        + ", " + getString(R.string.IBU) + " " + UnitSystem.toWholeString(recipe.data.styleIBU_MIN)
                        + "-" + UnitSystem.toWholeString(recipe.data.styleIBU_MAX)
                        + ", " + getString(R.string.SRM) + " " + UnitSystem.toWholeString(recipe.data.styleSRM_MIN)
                        + "-" + UnitSystem.toWholeString(recipe.data.styleSRM_MAX);
            }
            rows.add(summaryRow(ItemType.BEER_STYLE, style, "", 0));
        }

        // Each group is added only when it has rows, so an empty recipe yields just the logo row
        // and, if a style is set, the style row.
        if (!grainList.items.isEmpty()) {
            rows.add(summaryRow(ItemType.TITLE, getString(R.string.recipe_fermentables), "", 0));
            for (Malt malt : grainList.items) {
                MiscIngredient row = summaryRow(ItemType.GRAIN, malt.mName,
                        UnitSystem.toTwoDecimalString(malt.mAmount) + " " + UnitSystem.weightLabel(unit)
                                + " (" + UnitSystem.toOneDecimalString(malt.mPercent) + "%)", malt.mType.getId());
                // The kind of a grain row is its GrainType ID, and its SRM colour travels with the
                // row.
                row.mColorSRM = malt.mColorSRM;
                rows.add(row);
            }
        }

        if (!hopList.items.isEmpty()) {
            rows.add(summaryRow(ItemType.TITLE, getString(R.string.recipe_hops), "", 0));
            for (Hop hop : hopList.items) {
                // Hop rows show alpha with the name and usage and time in the amount text; their
                // kind is always 0.
                rows.add(summaryRow(ItemType.HOP, hop.mName + " " + UnitSystem.toOneDecimalString(hop.mAlfa) + "%",
                        UnitSystem.toTwoDecimalString(hop.mAmount) + " " + UnitSystem.smallWeightLabel(unit)
                                + ", " + hop.mUsage + " " + UnitSystem.toWholeString(hop.mTime), 0));
            }
        }

        if (!otherList.items.isEmpty()) {
            rows.add(summaryRow(ItemType.TITLE, getString(R.string.recipe_others), "", 0));
            for (Adjunct other : otherList.items) {
                rows.add(summaryRow(ItemType.OTHER, other.mName,
                        UnitSystem.toTwoDecimalString(other.mAmount) + " " + other.mUnit, other.mType.getId()));
            }
        }

        // The mash group also appears with no steps once mash water has been worked out, and then
        // it lists mash and sparge water before the steps.
        if (!stepList.items.isEmpty() || recipe.data.mashWaterVol > 0) {
            rows.add(summaryRow(ItemType.TITLE, getString(R.string.recipe_mash), "", 0));
            if (recipe.data.mashWaterVol > 0) {
                rows.add(summaryRow(ItemType.WATER, getString(R.string.MashWater),
                        recipe.formatVolume(recipe.data.mashWaterVol) + " " + UnitSystem.volumeLabel(unit), 0));
                rows.add(summaryRow(ItemType.WATER, getString(R.string.SpargeWater),
                        recipe.formatVolume(recipe.data.spargeWaterVol) + " " + UnitSystem.volumeLabel(unit), 0));
            }
            for (MashStep step : stepList.items) {
                rows.add(summaryRow(ItemType.STEP, step.mName.isEmpty() ? step.mStep.toString() : step.mName,
                        UnitSystem.toOneDecimalString(step.mTemp) + " " + UnitSystem.temperatureLabel(unit)
                                + ", " + step.mTime + " " + getString(R.string.min), 0));
            }
            // The water profile row needs both water calculation switched on and a source profile
            // name.
            if (recipe.waterCalc && recipe.waterProfile.nameS != null && !recipe.waterProfile.nameS.isEmpty()) {
                rows.add(summaryRow(ItemType.WATER_PROFILE, recipe.waterProfile.nameS, "", 0));
            }
        }

        if (!yeastList.items.isEmpty()) {
            rows.add(summaryRow(ItemType.TITLE, getString(R.string.recipe_yeasts), "", 0));
            for (Yeast yeast : yeastList.items) {
                // Fermentation steps after the pitch get the clock icon (type -1).
                rows.add(summaryRow(ItemType.YEAST, yeast.mName + " " + yeast.mLab + " " + yeast.mStrain,
                        UnitSystem.toTwoDecimalString(yeast.mAmount) + " " + yeast.mUnit,
                        yeast.mStep == YeastStep.PITCH ? yeast.mForm.getId() : -1));
            }
        }
        summaryList.notifyDataSetChanged();
    }

    /**
     * kind is stored in mType: a type or form ID for grain, other and pitched yeast rows, -1 for
     * later yeast stages, and 0 everywhere else.
     */
    private MiscIngredient summaryRow(ItemType type, String name, String amount, int kind) {
        MiscIngredient row = new MiscIngredient();
        row.mDataType = type;
        row.mName = name;
        row.mAmountText = amount;
        row.mType = kind;
        return row;
    }

    /**
     * The style ranges were loaded into the recipe: the results are coloured against them.
     */
    public void updateStyleGuide() {
        updateResultViews();
        populateSummaryList();
    }

    /**
     * Optionally recalculates, then refreshes the results and the summary. Lists are not
     * rebound here, because their rows may be edited at this moment.
     */
    public void refreshRecipe(boolean recalc) {
        // With recalc false, only the result bar and the summary are redrawn from the values
        // already computed.
        if (recalc) {
            recipe.recalculate(grainList.items, stepList.items, hopList.items, yeastList.items);
        }
        updateResultViews();
        populateSummaryList();
    }

    /**
     * Recalculates everything and refills every tab that is built.
     */
    public void recalcAndRefresh() {
        // Unlike refreshRecipe, this also notifies the grain, hop, other and yeast lists; the step
        // and log lists are notified by the code that changes them.
        recipe.recalculate(grainList.items, stepList.items, hopList.items, yeastList.items);
        recipe.calcGrainTotals(grainList.items);
        recipe.calcMashWater(grainList.items, false);
        updateResultViews();
        grainList.notifyDataSetChanged();
        hopList.notifyDataSetChanged();
        otherList.notifyDataSetChanged();
        yeastList.notifyDataSetChanged();
        // Each panel field is set only once its tab is built, so the null checks skip tabs that do
        // not exist yet.
        if (overviewPanel != null) overviewPanel.refreshLabels();
        if (hopsPanel != null) hopsPanel.bind();
        if (waterPanel != null) waterPanel.updateAttenuationLabels();
        if (fermentationPanel != null) fermentationPanel.bind();
        if (carbonationPanel != null) carbonationPanel.bind();
        populateSummaryList();
    }

    /**
     * Shows OG, FG, ABV, IBU and colour in the result bar. A value outside the style's range is
     * shown in red.
     */
    public void updateResultViews() {
        // A value turns red only when its style maximum is above 0, meaning a style is loaded, and
        // the value lies outside min to max. Example: with a range of 1.040 to 1.060, an OG of
        // 1.065 shows red; with no style, styleOG_MAX is 0 and everything stays in the normal
        // colour.
        Recipe.BrewData d = recipe.data;
        int red = getColor(R.color.red);
        int normal = getColor(R.color.label);
        ogText.setText(getString(R.string.OG) + ": " + recipe.getOgText());
        ogText.setTextColor(d.styleOG_MAX > 0 && (d.OG_SG < d.styleOG_MIN || d.OG_SG > d.styleOG_MAX) ? red : normal);
        fgText.setText(getString(R.string.FG) + ": " + recipe.getFgText());
        fgText.setTextColor(d.styleFG_MAX > 0 && (d.FG_SG < d.styleFG_MIN || d.FG_SG > d.styleFG_MAX) ? red : normal);
        abvText.setText(getString(R.string.ABV) + ": " + UnitSystem.toOneDecimalString(d.ABV) + "%");
        abvText.setTextColor(d.styleABV_MAX > 0 && (d.ABV < d.styleABV_MIN || d.ABV > d.styleABV_MAX) ? red : normal);
        ibuText.setText(getString(R.string.IBU) + ": " + UnitSystem.toOneDecimalString(d.IBU));
        ibuText.setTextColor(d.styleIBU_MAX > 0 && (d.IBU < d.styleIBU_MIN || d.IBU > d.styleIBU_MAX) ? red : normal);
        colorText.setText(getString(R.string.SRM) + ": " + UnitSystem.toOneDecimalString(d.colorSRM));
        colorText.setTextColor(d.styleSRM_MAX > 0 && (d.colorSRM < d.styleSRM_MIN || d.colorSRM > d.styleSRM_MAX) ? red : normal);
        // SrmColors gives the colour as a string, which Color.parseColor turns into the swatch
        // background.
        colorSwatch.setBackgroundColor(Color.parseColor(SrmColors.srmColor(d.colorSRM)));
    }

    public void showGrainDialog(int position) {
        if (grainDialog == null || !grainDialog.isShowing()) {
            // ItemDialog.entries is shared by all the item forms, so it is set to this list right
            // before each form opens. Position -1 opens the form for a new item, which onCopy then
            // appends.
            ItemDialog.entries = (List) grainList.items;
            // The unit is set on every opening, so a unit change since the last one shows in the
            // form.
            grainForm.unitSystem = recipe.data.unit;
            // The fully qualified ItemType.RECIPE is the form's mode, a different type from the
            // imported app.options.ItemType that names the item kind.
            grainDialog = grainForm.showDialog(this, position, app.ingredient.dialog.ItemType.RECIPE, ItemType.GRAIN, R.layout.dialog_grain, this);
        }
    }

    public void showHopDialog(int position) {
        if (hopDialog == null || !hopDialog.isShowing()) {
            ItemDialog.entries = (List) hopList.items;
            hopForm.unitSystem = recipe.data.unit;
            hopDialog = hopForm.showDialog(this, position, app.ingredient.dialog.ItemType.RECIPE, ItemType.HOP, R.layout.dialog_hop, this);
        }
    }

    public void showOtherDialog(int position) {
        if (otherDialog == null || !otherDialog.isShowing()) {
            ItemDialog.entries = (List) otherList.items;
            otherForm.unitSystem = recipe.data.unit;
            otherDialog = otherForm.showDialog(this, position, app.ingredient.dialog.ItemType.RECIPE, ItemType.OTHER, R.layout.dialog_other, this);
        }
    }

    public void showYeastDialog(int position) {
        if (yeastDialog == null || !yeastDialog.isShowing()) {
            ItemDialog.entries = (List) yeastList.items;
            yeastForm.unitSystem = recipe.data.unit;
            // The yeast form also gets the recipe's catalog.
            yeastForm.origin = recipe.category;
            yeastDialog = yeastForm.showDialog(this, position, app.ingredient.dialog.ItemType.RECIPE, ItemType.YEAST, R.layout.dialog_yeast, this);
        }
    }

    public void showStepDialog(int position) {
        if (stepDialog == null || !stepDialog.isShowing()) {
            ItemDialog.entries = (List) stepList.items;
            stepForm.unitSystem = recipe.data.unit;
            stepDialog = stepForm.showDialog(this, position, app.ingredient.dialog.ItemType.RECIPE, ItemType.STEP, R.layout.dialog_step, this);
        }
    }

    public void showLogDialog(int position) {
        LogEntryDialog dialog = LogEntryDialog.getInstance();
        if (!dialog.isDialogShowing()) {
            // The shared dialog gets the live log list and the position before it is built; the
            // entry comes back to handleDialogResult under DIALOG_LOG.
            dialog.logs = logList.items;
            dialog.position = position;
            dialog.createDialog(this, R.layout.dialog_log, this, DIALOG_LOG);
        }
    }

    /**
     * The same document picker as the recipe sheet, with "_log" added to the name and PRINT_LOG as
     * the request.
     */
    public void printLog() {
        createPdfDocument(recipe.data.name + "_log", PRINT_LOG);
    }

    /**
     * Asks where to write the PDF; onActivityResult then prints into the chosen document.
     */
    private void createPdfDocument(String name, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/pdf");
        // An empty name gives recipe.pdf; the picker returns the chosen location to
        // onActivityResult.
        intent.putExtra(Intent.EXTRA_TITLE, (name == null || name.isEmpty() ? "recipe" : name) + ".pdf");
        startActivityForResult(intent, requestCode);
    }

    /**
     * Writes the recipe sheet, or only the brew log, through PDFHelper into the document.
     */
    private void printPdf(Uri uri, boolean logOnly) {
        // Notes are copied first, so the notes section prints what is in the open fields.
        copyNotes();
        // An A4 page at 300 by 300 dpi with no minimum margins; the page width and height used
        // below come from this document.
        PrintAttributes attributes = new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("pdf", "pdf", 300, 300))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                .build();
        PrintedPdfDocument document = new PrintedPdfDocument(this, attributes);
        // All drawing goes through this helper in the order of the calls below, and finishPage
        // closes the page before the document is written.
        PDFHelper pdf = new PDFHelper(document, this, document.getPageWidth(), document.getPageHeight(), 40, 40, 40, 40);
        TextStyle title = new TextStyle(18, Typeface.DEFAULT_BOLD);
        TextStyle head = new TextStyle(12, Typeface.DEFAULT_BOLD);
        TextStyle text = new TextStyle(9);
        UnitSystem unit = recipe.data.unit;

        pdf.drawTextLine(recipe.data.name, title);
        // logOnly skips everything down to the brew log, so the log print holds only the name and
        // the log table.
        if (!logOnly) {
            if (recipe.data.styleName != null && !recipe.data.styleName.isEmpty()) {
                pdf.drawTextLine(recipe.data.styleName, head);
            }
            pdf.drawTextLine(getString(R.string.OG) + ": " + recipe.getOgText() + "   " + getString(R.string.FG) + ": " + recipe.getFgText()
                    + "   " + getString(R.string.ABV) + ": " + UnitSystem.toOneDecimalString(recipe.data.ABV) + "%   "
                    + getString(R.string.IBU) + ": " + UnitSystem.toOneDecimalString(recipe.data.IBU) + "   "
                    + getString(R.string.SRM) + ": " + UnitSystem.toOneDecimalString(recipe.data.colorSRM), text);
            pdf.drawTextLine(getString(R.string.PostBoilVolume) + ": " + recipe.formatVolume(recipe.data.bathVol) + " " + UnitSystem.volumeLabel(unit)
                    + "   " + getString(R.string.PreBoilVol) + ": " + recipe.formatVolume(recipe.data.bathPreBoilVol) + " " + UnitSystem.volumeLabel(unit)
                    + "   " + getString(R.string.recipe_boil_time) + ": " + recipe.data.boilTime
                    + "   " + getString(R.string.recipe_efficiency) + ": " + UnitSystem.toOneDecimalString(recipe.data.effect), text);
            pdf.drawTextLine(getString(R.string.MashWater) + ": " + recipe.formatVolume(recipe.data.mashWaterVol) + " " + UnitSystem.volumeLabel(unit)
                    + "   " + getString(R.string.SpargeWater) + ": " + recipe.formatVolume(recipe.data.spargeWaterVol) + " " + UnitSystem.volumeLabel(unit), text);

            if (!grainList.items.isEmpty()) {
                pdf.drawTextLine(getString(R.string.recipe_fermentables), head);
                // After setColumns with three entries, each row makes three drawLeftText calls;
                // every table below matches its number of calls to its column array.
                pdf.setColumns(new int[]{6, 2, 1}, 0);
                for (Malt malt : grainList.items) {
                    pdf.drawLeftText(malt.mName, text);
                    pdf.drawLeftText(UnitSystem.toTwoDecimalString(malt.mAmount) + " " + UnitSystem.weightLabel(unit), text);
                    pdf.drawLeftText(UnitSystem.toOneDecimalString(malt.mPercent) + "%", text);
                }
            }
            if (!hopList.items.isEmpty()) {
                pdf.drawTextLine(getString(R.string.recipe_hops), head);
                pdf.setColumns(new int[]{5, 2, 2, 3, 1}, 0);
                for (Hop hop : hopList.items) {
                    pdf.drawLeftText(hop.mName, text);
                    pdf.drawLeftText(UnitSystem.toOneDecimalString(hop.mAlfa) + "%", text);
                    pdf.drawLeftText(UnitSystem.toTwoDecimalString(hop.mAmount) + " " + UnitSystem.smallWeightLabel(unit), text);
                    pdf.drawLeftText(hop.mUsage + " " + UnitSystem.toWholeString(hop.mTime), text);
                    pdf.drawLeftText(UnitSystem.toOneDecimalString(hop.mIBU), text);
                }
            }
            if (!otherList.items.isEmpty()) {
                pdf.drawTextLine(getString(R.string.recipe_others), head);
                pdf.setColumns(new int[]{6, 2, 3}, 0);
                for (Adjunct other : otherList.items) {
                    pdf.drawLeftText(other.mName, text);
                    pdf.drawLeftText(UnitSystem.toTwoDecimalString(other.mAmount) + " " + other.mUnit, text);
                    pdf.drawLeftText(other.mUsage + " " + UnitSystem.toWholeString(other.mTime) + " " + other.mTimeUnit, text);
                }
            }
            if (!stepList.items.isEmpty()) {
                pdf.drawTextLine(getString(R.string.recipe_mash), head);
                pdf.setColumns(new int[]{6, 2, 2}, 0);
                for (MashStep step : stepList.items) {
                    pdf.drawLeftText(step.mName.isEmpty() ? step.mStep.toString() : step.mName, text);
                    pdf.drawLeftText(UnitSystem.toOneDecimalString(step.mTemp) + " " + UnitSystem.temperatureLabel(unit), text);
                    pdf.drawLeftText(step.mTime + " " + getString(R.string.min), text);
                }
            }
            if (!yeastList.items.isEmpty()) {
                pdf.drawTextLine(getString(R.string.recipe_yeasts), head);
                pdf.setColumns(new int[]{6, 3, 2}, 0);
                for (Yeast yeast : yeastList.items) {
                    pdf.drawLeftText(yeast.mName + " " + yeast.mLab + " " + yeast.mStrain, text);
                    pdf.drawLeftText(yeast.mStep + ", " + yeast.mForm, text);
                    pdf.drawLeftText(UnitSystem.toTwoDecimalString(yeast.mAmount) + " " + yeast.mUnit, text);
                }
            }
            if (recipe.data.notes != null && !recipe.data.notes.isEmpty()) {
                pdf.drawTextLine(getString(R.string.recipe_notes), head);
                pdf.drawTextLine(recipe.data.notes, text);
            }
        }
        // The log table is drawn in both modes whenever there are entries.
        if (!logList.items.isEmpty()) {
            pdf.drawTextLine(getString(R.string.recipe_log), head);
            pdf.setColumns(new int[]{3, 3, 2, 6}, 0);
            for (TimedNote note : logList.items) {
                pdf.drawLeftText(DateTimeUtils.getLocalizedDate(note.mLogDateTime) + " " + DateTimeUtils.formatLocalTime(note.mLogDateTime), text);
                // An entry with no end time (0) leaves the end and duration cells empty; otherwise
                // the duration passed to formatDuration is end minus start.
                pdf.drawLeftText(note.mDateEnd == 0 ? "" : DateTimeUtils.getLocalizedDate(note.mDateEnd) + " " + DateTimeUtils.formatLocalTime(note.mDateEnd), text);
                pdf.drawLeftText(note.mDateEnd == 0 ? "" : DateTimeUtils.formatDuration(note.mDateEnd - note.mLogDateTime), text);
                pdf.drawLeftText(note.mNote == null ? "" : note.mNote, text);
            }
        }
        pdf.finishPage();

        try {
            // Writes to the location the picker returned; any failure shows OperationFailed.
            OutputStream out = getContentResolver().openOutputStream(uri);
            document.writeTo(out);
            out.close();
            MyApp.showSnackbar(toolbar, getString(R.string.recipe_pdf_done), 3000, 1);
        } catch (Exception e) {
            e.printStackTrace();
            MyApp.showSnackbar(toolbar, getString(R.string.OperationFailed), 3000, 2);
        }
        // The document is closed whether the write succeeded or not.
        document.close();
    }

    /**
     * Sends the saved recipe to the cloud library (request 3). RecipeLib answers through the
     * progress view and the toolbar snackbar, or through onResponse and onError.
     */
    private void sendToLibrary() {
        // purchaseChecking picks the sign-in check: 0 asks authStore, 1 asks for a signed-in
        // Google account, and any other value counts as signed out.
        boolean signedIn = MyApp.purchaseChecking == 0 ? MyApp.authStore.isLoggedIn()
                : MyApp.purchaseChecking == 1 && MyApp.googleAccountHelper.getSignedInAccount(this) != null;
        if (!signedIn) {
            MyApp.showSnackbar(toolbar, getString(R.string.PleaseLogIn), 3000, 2);
            startActivity(new Intent(this, RegistrationActivity.class));
            return;
        }
        // A new or changed recipe is saved first, so what is uploaded matches what is stored; a
        // failed save stops the upload.
        if ((recipe.busy || recipe.recipeId == 0) && !saveRecipe()) {
            return;
        }
        // The upload carries the recipe data and the ingredient lists but no brew log.
        BackupRecipe data = new BackupRecipe();
        data.UUID = recipe.uuid;
        data.catalog = recipe.category;
        data.recipeData = recipe.data;
        data.recipeStarter = recipe.yeastStarter;
        data.waterCalc = recipe.waterCalc;
        // Water data goes only with water calculation switched on, the same rule loadJson applies
        // when reading it back.
        if (recipe.waterCalc) {
            data.recipeWaterData = recipe.waterProfile;
        }
        data.listGrain.addAll(grainList.items);
        data.listHop.addAll(hopList.items);
        data.listSteps.addAll(stepList.items);
        data.listOther.addAll(otherList.items);
        data.listYeast.addAll(yeastList.items);

        progressView.setVisibility(View.VISIBLE);
        if (recipeLib == null) {
            recipeLib = new RecipeLib(this);
        }
        // The reply comes to onResponse or onError, both of which hide the progress view again.
        recipeLib.updateRecipe(netId, recipe.uuid, new Gson().toJson(data));
    }

    /**
     * Results of the recipe dialogs: 1 gravity scaling, 2 batch volume, 3 log entry, 4 image.
     */
    @Override
    public void handleDialogResult(Bundle result, int requestCode) {
        switch (requestCode) {
            case DIALOG_SCALE_GRAVITY: {
                double gravity = result.getDouble("newGravity");
                double efficiency = result.getDouble("newEff");
                // Scaling changes the grain amounts, so the recipe is marked busy, every tab
                // redrawn, and the general tab rebound to show the new values.
                recipe.scaleToGravity(gravity, efficiency, grainList.items);
                recipe.setBusy(true, this);
                recalcAndRefresh();
                if (summaryFragment != null) summaryFragment.bind();
                break;
            }
            case DIALOG_BATCH_VOLUME: {
                // The volume arrives as text: blank or unparsable text reads as 0 and is ignored,
                // as is a recipe whose current batch volume is 0.
                double volume = NumberUtils.parseDouble(result.getString("newVol"));
                if (volume > 0 && recipe.data.bathVol > 0) {
                    recipe.scaleBatch(volume, grainList.items, hopList.items, otherList.items, yeastList.items);
                    recipe.setBusy(true, this);
                    recalcAndRefresh();
                    if (summaryFragment != null) summaryFragment.bind();
                }
                break;
            }
            case DIALOG_LOG: {
                // pos -1 marks a new entry, which is appended and marks the recipe busy, since it
                // is stored only together with the recipe.
                int position = result.getInt("pos", -1);
                TimedNote note = position == -1 ? new TimedNote() : logList.items.get(position);
                note.mNote = result.getString("note");
                note.mLogDateTime = result.getLong("date");
                note.mDateEnd = result.getLong("dateEnd");
                if (position == -1) {
                    logList.items.add(note);
                    logList.notifyItemInserted(logList.items.size() - 1);
                    recipe.setBusy(true, this);
                } else {
                    // A stored entry is written at once; a new one goes out with the recipe.
                    if (note.mID != 0) {
                        MyApp.purchaseHelper.updateLog(note);
                    } else {
                        recipe.setBusy(true, this);
                    }
                    logList.notifyItemChanged(position);
                }
                break;
            }
            // The image dialog only leads on to the system picker.
            case DIALOG_IMAGE:
                pickImage();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or a result without data, is ignored for every request.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // The fixed codes are handled first; anything else is treated as a picker result.
        switch (requestCode) {
            case PICK_IMAGE:
                setLogoFromUri(data.getData());
                return;
            case PRINT_RECIPE:
            case PRINT_LOG:
                try {
                    printPdf(data.getData(), requestCode == PRINT_LOG);
                } catch (RuntimeException e) {
                    // A platform without PDF support fails here.
                    e.printStackTrace();
                    MyApp.showSnackbar(toolbar, getString(R.string.OperationFailed), 3000, 2);
                }
                return;
        }
        // Subtracting PICK_ITEM recovers the item type that onSelect added: a type with ID 3 was
        // started as 103 and maps back to 3. A code that matches no type is ignored.
        ItemType type = ItemType.fromId(requestCode - PICK_ITEM);
        if (type == null) {
            return;
        }
        switch (type) {
            case GRAIN:
                // If the form is not on screen, a form for a new item is opened first; the picked
                // item's values then go into its fields, and a row is made only when the user
                // saves.
                if (grainDialog == null || !grainDialog.isShowing()) showGrainDialog(-1);
                grainForm.nameEdit.setText(data.getStringExtra("name"));
                grainForm.supplierEdit.setText(data.getStringExtra("supplier"));
                // type and cat are spinner positions, set directly on the spinners.
                grainForm.typeSpinner.setSelection(data.getIntExtra("type", 0));
                grainForm.categorySpinner.setSelection(data.getIntExtra("cat", 0));
                grainForm.extractEdit.setText(UnitSystem.toTwoDecimalString(data.getDoubleExtra("extract", 0)));
                grainForm.moistureEdit.setText(UnitSystem.toTwoDecimalString(data.getDoubleExtra("moisture", 0)));
                grainForm.ppgEdit.setText(UnitSystem.toTwoDecimalString(data.getDoubleExtra("ppg", 0)));
                grainForm.colorLEdit.setText(UnitSystem.toOneDecimalString(data.getDoubleExtra("colorL", 0)));
                grainForm.colorSrmEdit.setText(UnitSystem.toOneDecimalString(data.getDoubleExtra("colorSRM", 0)));
                grainForm.colorEbcEdit.setText(UnitSystem.toOneDecimalString(data.getDoubleExtra("colorEBC", 0)));
                // The inventory UUID links the form to the picked item, and the stock icon is
                // updated to show the link.
                grainForm.setInventoryUuid(data.getStringExtra("uuid"));
                grainForm.updateStockIcon();
                break;
            case HOP:
                if (hopDialog == null || !hopDialog.isShowing()) showHopDialog(-1);
                hopForm.nameEdit.setText(data.getStringExtra("name"));
                hopForm.originTextInput.setText(data.getStringExtra("origin"));
                hopForm.alphaInput.setText(UnitSystem.toOneDecimalString(data.getDoubleExtra("alfa", 0)));
                hopForm.formSpinner.setSelection(data.getIntExtra("form", 0));
                hopForm.harvestDate = data.getLongExtra("harvest", 0);
                hopForm.harvestDateInput.setText(DateTimeUtils.getLocalizedDate(hopForm.harvestDate));
                hopForm.setInventoryUuid(data.getStringExtra("uuid"));
                hopForm.updateStockIcon();
                break;
            case OTHER:
                if (otherDialog == null || !otherDialog.isShowing()) showOtherDialog(-1);
                otherForm.nameEdit.setText(data.getStringExtra("name"));
                otherForm.spinnerType.setSelection(data.getIntExtra("type", 0));
                otherForm.setInventoryUuid(data.getStringExtra("uuid"));
                otherForm.updateStockIcon();
                break;
            case YEAST:
                if (yeastDialog == null || !yeastDialog.isShowing()) showYeastDialog(-1);
                yeastForm.nameEdit.setText(data.getStringExtra("name"));
                yeastForm.editLab.setText(data.getStringExtra("lab"));
                yeastForm.editStrain.setText(data.getStringExtra("strain"));
                yeastForm.editAttenu.setText(UnitSystem.toOneDecimalString(data.getDoubleExtra("attenu", 0)));
                yeastForm.spinnerForm.setSelection(data.getIntExtra("form", 0));
                yeastForm.spinnerType.setSelection(data.getIntExtra("type", 0));
                yeastForm.spinnerFloc.setSelection(data.getIntExtra("floc", 0));
                yeastForm.setInventoryUuid(data.getStringExtra("uuid"));
                yeastForm.updateStockIcon();
                break;
            case WATER_PROFILE:
            case WATER_TARGET: {
                Recipe.WaterProfile water = recipe.waterProfile;
                // The same picker serves both profiles; the request code decides whether the
                // source (S) or the target (T) values are replaced.
                if (type == ItemType.WATER_PROFILE) {
                    water.nameS = data.getStringExtra("name");
                    water.CaS = data.getDoubleExtra("ca", 0);
                    water.MgS = data.getDoubleExtra("mg", 0);
                    water.NaS = data.getDoubleExtra("na", 0);
                    water.ClS = data.getDoubleExtra("cl", 0);
                    water.SO4S = data.getDoubleExtra("so4", 0);
                    water.HCO3S = data.getDoubleExtra("hco3", 0);
                } else {
                    water.nameT = data.getStringExtra("name");
                    water.CaT = data.getDoubleExtra("ca", 0);
                    water.MgT = data.getDoubleExtra("mg", 0);
                    water.NaT = data.getDoubleExtra("na", 0);
                    water.ClT = data.getDoubleExtra("cl", 0);
                    water.SO4T = data.getDoubleExtra("so4", 0);
                    water.HCO3T = data.getDoubleExtra("hco3", 0);
                }
                // When the water tab exists, its fields are filled and it refreshes the recipe
                // itself; otherwise only the busy flag is set.
                if (waterPanel != null) {
                    waterPanel.waterNameSText.setText(water.nameS);
                    waterPanel.waterNameTText.setText(water.nameT);
                    waterPanel.caSEdit.setText(UnitSystem.toWholeString(water.CaS));
                    waterPanel.mgSEdit.setText(UnitSystem.toWholeString(water.MgS));
                    waterPanel.naSEdit.setText(UnitSystem.toWholeString(water.NaS));
                    waterPanel.clSEdit.setText(UnitSystem.toWholeString(water.ClS));
                    waterPanel.so4SEdit.setText(UnitSystem.toWholeString(water.SO4S));
                    waterPanel.hco3SEdit.setText(UnitSystem.toWholeString(water.HCO3S));
                    waterPanel.caTEdit.setText(UnitSystem.toWholeString(water.CaT));
                    waterPanel.mgTEdit.setText(UnitSystem.toWholeString(water.MgT));
                    waterPanel.naTEdit.setText(UnitSystem.toWholeString(water.NaT));
                    waterPanel.clTEdit.setText(UnitSystem.toWholeString(water.ClT));
                    waterPanel.so4TEdit.setText(UnitSystem.toWholeString(water.SO4T));
                    waterPanel.hco3TEdit.setText(UnitSystem.toWholeString(water.HCO3T));
                    waterPanel.refreshRecipe();
                } else {
                    recipe.setBusy(true, this);
                }
                break;
            }
        }
    }

    /**
     * Scales the picked image to at most 300 pixels and stores it, Base64 encoded, as the logo.
     */
    private void setLogoFromUri(Uri uri) {
        try {
            // BitmapFactory reads the stream, and a null bitmap means the data was not a decodable
            // image.
            InputStream in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap == null) {
                MyApp.showSnackbar(toolbar, getString(R.string.OperationFailed), 3000, 2);
                return;
            }
            // The longer side is scaled to 300 and the other in proportion with integer division:
            // 1200 x 800 becomes 300 x 200, and 1000 x 333 becomes 300 x 99. Smaller images keep
            // their size.
            int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (max > 300) {
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 300 / max, bitmap.getHeight() * 300 / max, true);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Stored as JPEG at quality 90, whatever the source format.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            String logo = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
            // With the general tab built, the tab takes the logo; otherwise it is written to the
            // recipe, which is marked modified and busy directly.
            if (summaryFragment != null) {
                summaryFragment.setLogo(logo);
            } else {
                recipe.data.logo = logo;
                recipe.modified = true;
                recipe.setBusy(true, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MyApp.showSnackbar(toolbar, getString(R.string.OperationFailed), 3000, 2);
        }
    }

    /**
     * Removes a row after its delete was confirmed (steps and log entries) or asked for in its
     * dialog. A stored log entry is deleted from the database at once.
     */
    @Override
    public void onRemoveItem(int position, ItemType itemType) {
        // A negative position, such as the -1 of a new item, removes nothing.
        if (position < 0) {
            return;
        }
        RecyclerView.Adapter adapter;
        switch (itemType) {
            case GRAIN:
                grainList.items.remove(position);
                adapter = grainList;
                break;
            case HOP:
                hopList.items.remove(position);
                adapter = hopList;
                break;
            case OTHER:
                otherList.items.remove(position);
                adapter = otherList;
                break;
            case YEAST:
                yeastList.items.remove(position);
                adapter = yeastList;
                break;
            case STEP:
                stepList.items.remove(position);
                adapter = stepList;
                break;
            case LOG: {
                TimedNote note = logList.items.get(position);
                // A stored entry is deleted from the database first, and if that fails the row
                // stays; an entry not yet stored is just dropped. Neither case marks the recipe
                // busy or recalculates.
                if (note.mID != 0 && MyApp.purchaseHelper.deleteById("log", note.mID) == -1) {
                    MyApp.showSnackbar(toolbar, getString(R.string.OperationFailed), 3000, 2);
                    return;
                }
                logList.items.remove(position);
                logList.notifyItemRemoved(position);
                return;
            }
            default:
                return;
        }
        // Every other removal marks the recipe busy and recalculates, since the totals depend on
        // the rows.
        adapter.notifyItemRemoved(position);
        recipe.setBusy(true, this);
        recalcAndRefresh();
    }

    /**
     * The dialog's add-to-inventory button: the item is stored in the inventory and the dialog
     * then shows it as linked.
     */
    @Override
    public void onEdit(int position, ItemType itemType) {
        switch (itemType) {
            case GRAIN: {
                // The form's current values make a new item, and mUUID is cleared so the form's
                // inventory link is not copied into the inventory row. After a successful insert,
                // where -1 means failure, the form is linked to the item's mUUID.
                Malt item = readGrainForm(new Malt());
                item.mUUID = "";
                if (MyApp.purchaseHelper.db.insert("grain", null, MyApp.purchaseHelper.grainValues(item)) != -1) {
                    grainForm.setInventoryUuid(item.mUUID);
                }
                break;
            }
            case HOP: {
                Hop item = readHopForm(new Hop());
                item.mUUID = "";
                if (MyApp.purchaseHelper.db.insert("hop", null, MyApp.purchaseHelper.hopValues(item)) != -1) {
                    hopForm.setInventoryUuid(item.mUUID);
                }
                break;
            }
            case OTHER: {
                Adjunct item = readOtherForm(new Adjunct());
                item.mUUID = "";
                if (MyApp.purchaseHelper.db.insert("other", null, MyApp.purchaseHelper.otherValues(item)) != -1) {
                    otherForm.setInventoryUuid(item.mUUID);
                }
                break;
            }
            case YEAST: {
                Yeast item = readYeastForm(new Yeast());
                item.mUUID = "";
                if (MyApp.purchaseHelper.db.insert("yeast", null, MyApp.purchaseHelper.yeastValues(item)) != -1) {
                    yeastForm.setInventoryUuid(item.mUUID);
                }
                break;
            }
        }
    }

    /**
     * A delete asked for in the dialog takes the same path as a confirmed remove.
     */
    @Override
    public void onDelete(int position, ItemType itemType) {
        onRemoveItem(position, itemType);
    }

    /**
     * The dialog's save button: position -1 adds the item, any other position overwrites that
     * row. The recipe is then recalculated.
     */
    @Override
    public void onCopy(int position, ItemType itemType) {
        switch (itemType) {
            case GRAIN: {
                // An existing row is filled in place; recalcAndRefresh below notifies these
                // adapters as a whole, so only an insert needs its own notify.
                Malt item = readGrainForm(position == -1 ? new Malt() : grainList.items.get(position));
                if (position == -1) {
                    grainList.items.add(item);
                    grainList.notifyItemInserted(grainList.items.size() - 1);
                }
                break;
            }
            case HOP: {
                Hop item = readHopForm(position == -1 ? new Hop() : hopList.items.get(position));
                if (position == -1) {
                    hopList.items.add(item);
                    hopList.notifyItemInserted(hopList.items.size() - 1);
                }
                break;
            }
            case OTHER: {
                Adjunct item = readOtherForm(position == -1 ? new Adjunct() : otherList.items.get(position));
                if (position == -1) {
                    otherList.items.add(item);
                    otherList.notifyItemInserted(otherList.items.size() - 1);
                }
                break;
            }
            case YEAST: {
                Yeast item = readYeastForm(position == -1 ? new Yeast() : yeastList.items.get(position));
                if (position == -1) {
                    yeastList.items.add(item);
                    yeastList.notifyItemInserted(yeastList.items.size() - 1);
                }
                break;
            }
            case STEP: {
                // Step rows need their own notify calls, since recalcAndRefresh does not notify
                // the step list.
                MashStep item = position == -1 ? new MashStep() : stepList.items.get(position);
                item.mName = stepForm.nameEdit.getText().toString();
                // Spinner positions index allValues directly, which works because declaration
                // order matches position.
                item.mStep = MashRest.allValues()[stepForm.stepSpinner.getSelectedItemPosition()];
                item.mType = MashStepMethod.allValues()[stepForm.typeSpinner.getSelectedItemPosition()];
                item.mTemp = NumberUtils.readDouble(stepForm.tempEdit);
                item.mTime = NumberUtils.readInt(stepForm.timeEdit);
                item.mRampTime = NumberUtils.readInt(stepForm.rampTimeEdit);
                item.mAmount = NumberUtils.readDouble(stepForm.amountEdit);
                if (position == -1) {
                    stepList.items.add(item);
                    stepList.notifyItemInserted(stepList.items.size() - 1);
                } else {
                    stepList.notifyItemChanged(position);
                }
                break;
            }
            default:
                return;
        }
        // Reached only for the handled types; any other type returned above without marking the
        // recipe busy.
        recipe.setBusy(true, this);
        recalcAndRefresh();
    }

    /**
     * Fills the given Malt from the grain form and returns it, for new and existing rows alike.
     * Spinner positions go through fromPos, and number fields read blank as 0.
     */
    private Malt readGrainForm(Malt item) {
        item.mName = grainForm.nameEdit.getText().toString();
        item.mSupplier = grainForm.supplierEdit.getText().toString();
        item.mType = GrainType.fromPos(grainForm.typeSpinner.getSelectedItemPosition());
        item.mCat = GrainCategory.fromPos(grainForm.categorySpinner.getSelectedItemPosition());
        item.mUsage = GrainUsage.fromPos(grainForm.usageSpinner.getSelectedItemPosition());
        item.mNonFerment = grainForm.notFermentCheck.isChecked();
        item.mExtract = NumberUtils.readDouble(grainForm.extractEdit);
        item.mMoisture = NumberUtils.readDouble(grainForm.moistureEdit);
        item.mPPG = NumberUtils.readDouble(grainForm.ppgEdit);
        item.mColorL = NumberUtils.readDouble(grainForm.colorLEdit);
        item.mColorSRM = NumberUtils.readDouble(grainForm.colorSrmEdit);
        item.mColorEBC = NumberUtils.readDouble(grainForm.colorEbcEdit);
        item.mAmount = NumberUtils.readDouble(grainForm.amountEdit);
        item.mUUID = grainForm.inventoryUuid;
        // The note field is optional in the layout; without one, the item's note is left as it
        // was.
        if (grainForm.noteEdit != null) item.mNote = grainForm.noteEdit.getText().toString();
        return item;
    }

    /**
     * Fills the given Hop from the hop form; the harvest date is the form's stored value, not read
     * from a text field.
     */
    private Hop readHopForm(Hop item) {
        item.mName = hopForm.nameEdit.getText().toString();
        item.mAlfa = NumberUtils.readDouble(hopForm.alphaInput);
        item.mAmount = NumberUtils.readDouble(hopForm.amountEdit);
        item.mUsage = HopUsage.fromPos(hopForm.usageSpinner.getSelectedItemPosition());
        item.mForm = HopForm.fromPos(hopForm.formSpinner.getSelectedItemPosition());
        item.mType = HopType.fromPos(hopForm.typeSpinner.getSelectedItemPosition());
        item.mOriginString = hopForm.originTextInput.getText().toString();
        item.mTime = NumberUtils.readDouble(hopForm.timeInput);
        item.mHSt = NumberUtils.readDouble(hopForm.hopstandTempInput);
        // The bag check is stored as 1 or 0.
        item.mBag = hopForm.bagCheckBox.isChecked() ? 1 : 0;
        item.mHarvestDate = hopForm.harvestDate;
        item.mUUID = hopForm.inventoryUuid;
        if (hopForm.noteEdit != null) item.mNote = hopForm.noteEdit.getText().toString();
        return item;
    }

    /**
     * Fills the given Adjunct from the other form, including its measure unit and time unit.
     */
    private Adjunct readOtherForm(Adjunct item) {
        item.mName = otherForm.nameEdit.getText().toString();
        item.mType = AdjunctType.fromPos(otherForm.spinnerType.getSelectedItemPosition());
        item.mUsage = AdjunctUsage.fromPos(otherForm.spinnerUsage.getSelectedItemPosition());
        item.mUnit = MeasureUnit.fromPos(otherForm.spinnerUnit.getSelectedItemPosition());
        item.mTimeUnit = TimeUnit2.fromPos(otherForm.spinnerTimeUnit.getSelectedItemPosition());
        item.mAmount = NumberUtils.readDouble(otherForm.amountEdit);
        item.mTime = NumberUtils.readDouble(otherForm.editTime);
        item.mUUID = otherForm.inventoryUuid;
        if (otherForm.noteEdit != null) item.mNote = otherForm.noteEdit.getText().toString();
        return item;
    }

    /**
     * Fills the given Yeast from the yeast form, including the fermentation, pressure and reuse
     * fields.
     */
    private Yeast readYeastForm(Yeast item) {
        item.mName = yeastForm.nameEdit.getText().toString();
        item.mLab = yeastForm.editLab.getText().toString();
        item.mStrain = yeastForm.editStrain.getText().toString();
        item.mType = YeastType.fromPos(yeastForm.spinnerType.getSelectedItemPosition());
        item.mForm = YeastForm.fromPos(yeastForm.spinnerForm.getSelectedItemPosition());
        item.mFloc = Flocculation.fromPos(yeastForm.spinnerFloc.getSelectedItemPosition());
        item.mStep = YeastStep.fromPos(yeastForm.spinnerStep.getSelectedItemPosition());
        item.mUnit = MeasureUnit.fromPos(yeastForm.spinnerUnit.getSelectedItemPosition());
        item.mTimeUnit = TimeUnit2.fromPos(yeastForm.spinnerTimeUnit.getSelectedItemPosition());
        item.mAttenu = NumberUtils.readDouble(yeastForm.editAttenu);
        // The form shows the range in Celsius when the temperature setting is metric; it is stored
        // in Fahrenheit, as the form reads it.
        item.mTemp_MIN = NumberUtils.readDouble(yeastForm.editTempMin);
        item.mTemp_MAX = NumberUtils.readDouble(yeastForm.editTempMax);
        // Example: 18 entered with metric temperature is stored as 18 * 9 / 5 + 32 = 64.4.
        if (UnitSystem.fromId(MyApp.tempUnit.getId()) == UnitSystem.METRIC) {
            item.mTemp_MIN = item.mTemp_MIN * 9.0 / 5.0 + 32.0;
            item.mTemp_MAX = item.mTemp_MAX * 9.0 / 5.0 + 32.0;
        }
        item.mTemp = NumberUtils.readDouble(yeastForm.editTemp);
        item.mTime = NumberUtils.readDouble(yeastForm.editTime);
        item.mPress = yeastForm.checkPress.isChecked() ? 1 : 0;
        item.mPressure = NumberUtils.readDouble(yeastForm.editPressure);
        // readInt truncates, so a reuse count typed as 2.7 is stored as 2.
        item.mNumReusing = NumberUtils.readInt(yeastForm.editReusing);
        item.mAmount = NumberUtils.readDouble(yeastForm.amountEdit);
        item.mLogDate = yeastForm.logDate;
        item.mUUID = yeastForm.inventoryUuid;
        if (yeastForm.noteEdit != null) item.mNote = yeastForm.noteEdit.getText().toString();
        return item;
    }

    /**
     * The dialog's inventory button: opens the picker for the item type, or for the source or
     * target water of the water tab.
     */
    @Override
    public void onSelect(ItemType itemType) {
        Class<?> picker;
        switch (itemType) {
            case GRAIN:
                picker = RefGrainSelectActivity.class;
                break;
            case HOP:
                picker = RefHopSelectActivity.class;
                break;
            case OTHER:
                picker = RefOtherSelectActivity.class;
                break;
            case YEAST:
                picker = RefYeastSelectActivity.class;
                break;
            // Both water profiles share one picker; the request code keeps them apart.
            case WATER_PROFILE:
            case WATER_TARGET:
                picker = RefWaterSelectActivity.class;
                break;
            default:
                return;
        }
        // The type's ID is added to PICK_ITEM, so onActivityResult can tell which form or profile
        // to fill.
        startActivityForResult(new Intent(this, picker), PICK_ITEM + itemType.getId());
    }

    /**
     * Recipe.setBusy reports here: the save action is offered while there are unsaved changes.
     */
    @Override
    public void onToggle(boolean value) {
        // Before the menu exists this does nothing, and onCreateOptionsMenu then reads busy
        // itself.
        if (menu != null) {
            menu.findItem(R.id.menu_save).setEnabled(value);
        }
    }

    @Override
    public void onResponse(int requestType, String response) {
        progressView.setVisibility(View.GONE);
        // showErrorSnackbar picks the message from the request type and the server reply.
        MyApp.showErrorSnackbar(requestType, response, toolbar);
    }

    @Override
    public void onError(String message) {
        // Any transport error shows the same InternetError message for five seconds.
        progressView.setVisibility(View.GONE);
        MyApp.showSnackbar(toolbar, getString(R.string.InternetError), 5000, 2);
    }
}
