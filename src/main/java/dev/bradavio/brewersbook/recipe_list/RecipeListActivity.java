/*
 * Shows the user's locally stored recipes or batches, or pages of a cloud recipe library, in one
 * list, and routes every list action (open, add, delete, like, search, sort, import, export) to
 * the matching screen, task or database call. The catalog field picks the source: switchCatalog
 * and loadNetRecipes set it, and loadCatalog fills the adapter from the SQLite "recipe" table or
 * leaves the cloud feed to the RecipeLib instance. Results come back through onActivityResult,
 * keyed by request codes 1, 2, 7, 100 and 101, and through the listener callbacks for progress,
 * task end and server replies. Paging state (pageIndex, pendingScroll) and restore state
 * (restoreCount) live in fields and are shared by the buttons, the adapter observer and the
 * lifecycle methods.
 */
package dev.bradavio.brewersbook.recipe_list;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import app.brewing.BrewSearchListener;
import app.brewing.ItemActionListener;
import app.brewing.NumericChangeListener;
import app.brewing.NumericUpdateListener;
import app.backup.io.BackupRecipe;
import app.collections.BeerXmlImporter;
import app.cloud.ServerCallback;
import app.model.Hop;
import app.options.AbvMethod;
import app.options.CatalogType;
import app.options.FgMethod;
import app.options.GravityUnit;
import app.options.ItemType;
import app.options.SortOrder;
import app.options.Theme;
import app.recipe.list.RecipeList;
import app.recipe.list.RecipeListAdapter;
import app.recipe.list.SortDialogListener;
import app.backup.task.ExportTask;
import app.backup.task.ImportTask;
import app.util.DateTimeUtils;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;
import dev.bradavio.brewersbook.RegistrationActivity;
import dev.bradavio.brewersbook.bill.Bill;
import dev.bradavio.brewersbook.netlib.RecipeLib;
import dev.bradavio.brewersbook.recipe.RecipeActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class RecipeListActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener,
        NumericUpdateListener, ServerCallback, NumericChangeListener, ItemActionListener, Bill.PurchaseListener {

    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    public RecipeList recipeList;
    public FloatingActionButton addButton;
    public SwipeRefreshLayout refreshLayout;
    public CatalogType catalog = CatalogType.RECIPES;
    public GravityUnit gravityUnit;
    public SharedPreferences prefs;

    public boolean pendingScroll = false, awaitingLocalResult = false;
    public int selectedPosition = -1, restoreCount = 0, pageIndex = 0;

    public RecipeListAdapter adapter;
    public Toolbar toolbar;
    public Menu menu;
    public RecyclerView recipesList;
    public LinearLayout progressGroup, navigateGroup;
    public TextView progressText;
    public ImportTask importTask;
    public ExportTask exportTask;
    public SearchView searchView;
    public RecipeLib recipeLib;
    public View rootLayout;


    /**
     * Implemented in native code; onCreate calls it once with the application context before any
     * other setup.
     */
    public native int coreInit(Context p);

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Runs before the purchase helper is opened and before preferences are read.
        coreInit(MyApp.appContext);

        MyApp.purchaseHelper.open();

        // List preferences are stored as strings and parsed to ints, so each default is a numeric
        // string: ABV method "0", FG method "1", theme "0".
        MyApp.netSortOrder = SortOrder.fromId(MyApp.defaultPrefs.getInt("PREF_RECIPES_NET_SORT", 0));
        MyApp.abvMethod = AbvMethod.fromId(Integer.parseInt(MyApp.defaultPrefs.getString(
                getString(R.string.PREF_ABV_METHOD), "0")));
        MyApp.fgMethod = FgMethod.fromId(Integer.parseInt(MyApp.defaultPrefs.getString(
                getString(R.string.PREF_FG_METHOD), "1")));

        MyApp.themeMode = Theme.fromId(Integer.parseInt(MyApp.defaultPrefs.getString(
                getString(R.string.PREF_THEME), "0")));
        // The theme is applied before setContentView, so the layout is inflated after the theme
        // has been chosen.
        MyApp.applyTheme(MyApp.themeMode);

        setContentView(R.layout.recipe_list);
        rootLayout = findViewById(R.id.rootLayout);
        toolbar = findViewById(R.id.toolbar);
        getDelegate().setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.Recipes);

        recipeList = new RecipeList();

        progressGroup = findViewById(R.id.groupProgressBar);
        progressText = findViewById(R.id.textProgressBar);
        navigateGroup = findViewById(R.id.groupNavigate);

        View btnLoadNext = findViewById(R.id.buttonNext);
        View btnLoadPrev = findViewById(R.id.buttonPrev);

        btnLoadNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { loadNextPage(); }
        });

        btnLoadPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clamps at the first page: pageIndex 0 stays 0, and pageIndex 3 becomes 2 before
                // page 2 is requested again.
                pageIndex = (pageIndex == 0) ? 0 : pageIndex - 1;
                recipeLib.loadRecipeFeed(pageIndex,true);
            }
        });

        recipesList = findViewById(R.id.RecipesList);
        recipesList.setLayoutManager(new GridLayoutManager(this, 2));
        LinearLayoutManager linearLayout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // This call replaces the grid manager set just above, so the list is laid out as one
        // vertical column.
        recipesList.setLayoutManager(linearLayout);

        adapter = new RecipeListAdapter(this, recipeList.recipes);
        // Pairs with loadNextPage, which sets pendingScroll; the first full onChanged afterwards,
        // for example from hideLoading, scrolls down and clears the flag so later refreshes don't
        // scroll.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // After a next page of the cloud library arrives, jump to its last item
                if (pendingScroll && catalog == CatalogType.NET_RECIPES && adapter.recipes.size() > 0) {
                    recipesList.smoothScrollToPosition(adapter.recipes.size() - 1);
                    pendingScroll = false;
                }
            }
        });
        recipesList.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        // Pull-to-refresh stays off until switchCatalog picks a local catalog.
        refreshLayout.setEnabled(false);

        addButton = findViewById(R.id.flyButtonAdd);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // hasPendingSync is true when the purchase check fails; in that case a new recipe
                // is refused once the store already holds recipes, and the pro snackbar is shown
                // only on the first run.
                MyApp.hasPendingSync = !MyApp.bill.checkPurchase(RecipeListActivity.this);

                if (MyApp.hasPendingSync && MyApp.purchaseHelper.hasRecipes()) {
                    if(MyApp.firstRun)
                        MyApp.showSnackbarWithGetPro(addButton, getString(R.string.FreeLicensExceeded));
                    return;
                }

                // Position -1 means a new recipe: openRecipe sends ID 0 and leaves
                // selectedPosition at -1.
                openRecipe(-1);
            }
        });

        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            // An "open_mode" extra of 2 starts in the cloud library; any extras at all force the
            // cloud sort order to DATE.
            if (extras.getInt("open_mode") == 2)
                catalog = CatalogType.NET_RECIPES;

            MyApp.netSortOrder = SortOrder.DATE;
        }

        // On a fresh start the catalog is loaded here; after recreation onRestoreInstanceState
        // loads it instead.
        if (savedInstanceState == null)
            switchCatalog(catalog, MyApp.netSortOrder);

        MyApp.hasPendingSync = !MyApp.bill.checkPurchase(this);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
        // Falls back to BATCHES when the bundle has no "catalog" key.
        catalog = CatalogType.fromId(savedInstanceState.getInt("catalog", CatalogType.BATCHES.getId()));
        loadCatalog(catalog);

        restoreCount = savedInstanceState.getInt("mRestoreCount", 0);

        // restoreCount counts saves, since onSaveInstanceState stores it pre-incremented: after
        // the first and second save the cloud feed is fetched again, from the third (count 3) the
        // list is only cleared. switchCatalog resets the count when the cloud library is chosen.
        if (catalog == CatalogType.NET_RECIPES) {

            // Reload the cloud list only for the first few restores
            if (restoreCount < 3) {
                loadNetRecipes();
            } else
                adapter.recipes.clear();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        outState.putInt("catalog", catalog.getId());
        outState.putInt("mRestoreCount", ++restoreCount);
    }

    @Override
    public void onStart() { super.onStart(); MyApp.purchaseHelper.open(); }

    @Override
    public void onPause() { super.onPause(); }

    @Override
    public void onPurchaseStatus(String message, int type) {
        MyApp.showSnackbar(toolbar, message, 2000, 4);
    }

    @Override
    public void onImportProgress(Integer... items) {

        // items[0] is the number handled so far and items[1] the total, giving for example "…3 /
        // 10".
        String progress = getString(R.string.Loading) + items[0] + " / " + items[1];
        progressText.setText(progress);
    }

    @Override
    public void onExportProgress(Integer... items) {

        String progress = getString(R.string.ExportJSON) + " " + items[0] + " / " + items[1];
        progressText.setText(progress);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.recipes_list_menu, menu);
        // The search view and menu are kept in fields because switchCatalog, updateMenuVisibility
        // and onRefresh use them after this call.
        SearchView searchView = (SearchView) menu.findItem(R.id.app_bar_search).getActionView();
        this.searchView = searchView;
        this.menu = menu;

        // Swaps in the marked cloud icon while hasNewNetRecipes is set; onRefresh clears the flag
        // and restores the plain icon.
        if (MyApp.hasNewNetRecipes)
            menu.findItem(R.id.menu_cloudLib).setIcon(R.drawable.ic_net_recipes_new);

        updateMenuVisibility();
        // Links the search box to the adapter so typing filters the shown list.
        new BrewSearchListener(searchView, adapter);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {

            case R.id.menu_export_json:
                exportJson();
                return true;
            case R.id.menu_import_json:
                importJson();
                return true;
            case R.id.menu_import_beerXML:
                importBeerXml();
                return true;
            case R.id.menu_cloudLib:
                // The cloud library always starts with the default sort; the local catalogs take
                // no sort order.
                switchCatalog(CatalogType.NET_RECIPES, SortOrder.DEFAULT);
                return true;
            case R.id.menu_recipes:
                switchCatalog(CatalogType.RECIPES, null);
                return true;
            case R.id.menu_batches:
                switchCatalog(CatalogType.BATCHES, null);
                return true;

            case R.id.menu_sort:

                String[] sortNames = getResources().getStringArray(R.array.SORT);
                AlertDialog.Builder builder = new AlertDialog.Builder(RecipeListActivity.this);
                // The dialog opens with the current cloud sort order checked; SortDialogListener
                // handles the choice.
                int currentSort = MyApp.netSortOrder.getPos();
                android.content.DialogInterface.OnClickListener action = new SortDialogListener(this);

                builder.setSingleChoiceItems(sortNames, currentSort, action);
                builder.create().show();
                return true;

            case R.id.menu_test:

                try {
                    loadTestJson();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onNewIntent(Intent intent) { super.onNewIntent(intent); }

    @Override
    public void onResume() {

        super.onResume();
        prefs = MyApp.defaultPrefs;
        // Re-read on every resume so a unit changed in settings takes effect on return to the
        // list.
        gravityUnit = GravityUnit.fromId(Integer.parseInt(prefs.getString(
                getString(R.string.PREF_GRAVITY_UNITS), "0")));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {

            Uri uri;

            switch (requestCode) {

                // Result of RecipeActivity, started with code 2 by openRecipe and openNetRecipe;
                // only the local catalogs react to it.
                case 2:

                    if (catalog == CatalogType.RECIPES || catalog == CatalogType.BATCHES) {

                        boolean listUpdated = data.getBooleanExtra("udateList", false);
                        int recipeId = data.getIntExtra("id", 0);

                        // When the editor reports no list-wide change and a local row was opened,
                        // only that one row is re-read by id and its existing summary object is
                        // updated in place; in every other case the whole catalog is reloaded.
                        if (!listUpdated && selectedPosition != -1 && awaitingLocalResult) {

                            Cursor c = MyApp.purchaseHelper.db.query("recipe", null, "_id=?",
                                    new String[]{Integer.toString(recipeId)}, null, null, null, null);

                            while (c.moveToNext()) {

                                RecipeList.RecipeSummary current = new RecipeList.RecipeSummary();
                                current = adapter.recipes.get(selectedPosition);
                                String dateCreated = MyApp.appContext.getString(R.string.Created);
                                String dateUpdated = MyApp.appContext.getString(R.string.LastUpdated);

                                current.id = c.getInt(c.getColumnIndex("_id"));
                                current.mName = c.getString(c.getColumnIndex("name"));
                                current.mFav = c.getInt(c.getColumnIndex("fav"));
                                current.mNum = c.getInt(c.getColumnIndex("num"));
                                current.styleName = c.getString(c.getColumnIndex("style_name"));
                                current.OG = c.getDouble(c.getColumnIndex("og"));
                                current.FG = c.getDouble(c.getColumnIndex("fg"));
                                current.SRM = c.getDouble(c.getColumnIndex("color_srm"));
                                current.IBU = c.getDouble(c.getColumnIndex("ibu"));
                                current.ABV = c.getDouble(c.getColumnIndex("ABV"));
                                current.date = c.getLong(c.getColumnIndex("date"));
                                current.dateString = DateTimeUtils.formatLocalDate(current.date);

                                current.dateCreateString = dateCreated + ": <b>" + DateTimeUtils.getLocalizedDate
                                        (c.getLong(c.getColumnIndex("date_ins"))) + " "
                                        + DateTimeUtils.formatLocalTime(c.getLong(c.getColumnIndex("date_ins")));
                                current.dateUpdateString = dateUpdated + ": <b>" + DateTimeUtils.getLocalizedDate
                                        (c.getLong(c.getColumnIndex("date_upd"))) + " "
                                        + DateTimeUtils.formatLocalTime(c.getLong(c.getColumnIndex("date_upd")));
                            }
                            c.close();

                            // Redraws only the edited row instead of the whole list.
                            adapter.refreshItem(selectedPosition);
                        } else
                            loadCatalog(catalog);
                    }

                    break;
                // Back from RegistrationActivity, so the cloud feed is requested again under the
                // new login.
                case 1:
                    loadNetRecipes();
                    break;
                // The BeerXML file picked in importBeerXml is imported on this thread, then the
                // catalog is reloaded to show the new recipes.
                case 101:

                    uri = data.getData();

                    try {
                        BeerXmlImporter importer = new BeerXmlImporter(this);
                        importer.importFromUri(uri);
                        loadCatalog(catalog);

                        Toast.makeText(this, getString(R.string.ImportСompleted), Toast.LENGTH_LONG).show();

                    } catch (IOException | SAXException | ParserConfigurationException e) {
                        e.printStackTrace();
                        Toast.makeText(this, getString(R.string.ImportFailed), Toast.LENGTH_LONG).show();
                    }

                    break;
                // The JSON backup picked in importJson is read by an ImportTask, which reports
                // through onImportProgress and ends in onTaskDone or onTaskFailed.
                case 100:

                    uri = data.getData();
                    try {

                        showProgress(getString(R.string.Loading));

                        // A second import is not started while one is still running; the progress
                        // bar is shown anyway.
                        if (importTask == null || importTask.getStatus() == AsyncTask.Status.FINISHED) {

                            importTask = new ImportTask(RecipeListActivity.this);
                            importTask.importType = 2;
                            importTask.execute(uri.toString());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, getString(R.string.ImportFailed), Toast.LENGTH_LONG).show();
                    }

                    break;
                // The document created by exportJson is written by an ExportTask for the current
                // catalog, again started only when no earlier export is running.
                case 7:

                    if (resultCode == RESULT_OK) {

                        uri = data.getData();
                        showProgress(getString(R.string.ExportJSON));

                        if (exportTask == null || exportTask.getStatus() == AsyncTask.Status.FINISHED) {

                            exportTask = new ExportTask(catalog, uri, RecipeListActivity.this);
                            exportTask.execute("fileName");
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean accessGranted = false;

        // Request codes 6, 4 and 3 come from checkStoragePermissions in importBeerXml, exportJson
        // and importJson, so a grant runs the action that asked for it again.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            accessGranted = true;

            switch (requestCode) {

                case 6:
                    importBeerXml();
                    break;
                case 4:
                    exportJson();
                    break;
                case 3:
                    importJson();
                    break;
                default:
                    break;
            }
        }

        // An empty result array, which Android delivers when the request is cancelled, counts as
        // denied too.
        if (!accessGranted)
            MyApp.showSnackbar(toolbar, getString(R.string.PermissionDenied), 2000, 2);
    }

    /**
     * Opens the item at position, or a new local recipe for -1, in the way its catalog needs: a
     * cloud recipe is first fetched through recipeLib, an XML recipe is passed as text, and a
     * local one is passed by id.
     */
    public void openRecipe(int position) {

        selectedPosition = -1;
        RecipeList.RecipeSummary r = null;

        if (position != -1) {
            r = adapter.recipes.get(position);
            selectedPosition = position;
        }

        if (catalog == CatalogType.NET_RECIPES) {

            int id = adapter.recipes.get(position).id;
            showLoading();
            recipeLib.loadRecipe(id);

        } else if (catalog == CatalogType.XML_RECIPES) {

            Intent intent = new Intent(RecipeListActivity.this, RecipeActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra("jdata",adapter.recipes.get(position).xml);
            startActivityForResult(intent, 2);

        } else {

            // Set only for local recipes; case 2 in onActivityResult needs it to update a single
            // row in place.
            awaitingLocalResult = true;
            Intent intent = new Intent(RecipeListActivity.this, RecipeActivity.class);
            intent.setAction("DEV.BLB.LOCAL_VIEW");
            // ID 0 asks RecipeActivity for a new recipe, since no existing row is passed.
            intent.putExtra("ID", r == null ? 0 : r.id);
            intent.putExtra("catalog", catalog.getId());
            startActivityForResult(intent, 2);
        }
    }

    @Override
    public void onRemoveItem(int position, ItemType type) {

        // Nothing is deleted for an empty list or for position -1.
        if (adapter.recipes.size() == 0 || position == -1)
            return;

        RecipeList.RecipeSummary r = adapter.recipes.get(position);
        int id = r.id;
        long result = 0;

        // Deletes the database row by id, then drops the same entry from the list and animates the
        // removal of one item.
        result = MyApp.purchaseHelper.db.delete("recipe", "_id=?", new String[]{Integer.toString(id)});

        if (result != -1) {
            adapter.recipes.remove(position);
            adapter.notifyItemRangeRemoved(position, 1);
        }
    }

    @Override
    public void onTaskFailed(String message) {

        hideProgress();
        // Failures stay on screen longer (5000 ms) than successes (2000 ms in onTaskDone).
        MyApp.showSnackbar(toolbar, message, 5000, 3);
    }

    @Override
    public void onTaskDone(String message) {

        hideProgress();
        MyApp.showSnackbar(toolbar, message, 2000, 1);
        // The catalog is reloaded after an import or export so the list shows what is now stored.
        loadCatalog(catalog);
    }

    @Override
    public void onResponse(int type, String data) { hideProgress(); MyApp.showErrorSnackbar(type, data, addButton); }

    @Override
    public void onError(String data) {

        hideProgress();
        MyApp.showSnackbar(addButton, getString(R.string.InternetError), 5000, 2);
    }

    @Override
    public void onRefresh() {

        // A manual refresh counts as having seen the new cloud recipes, so the menu icon loses its
        // marker.
        if (MyApp.hasNewNetRecipes == true) {

            MyApp.hasNewNetRecipes = false;
            menu.findItem(R.id.menu_cloudLib).setIcon(R.drawable.ic_net_recipes);
        }

        hideProgress();
        loadCatalog(catalog);
        refreshLayout.setRefreshing(false);
    }

    /**
     * Result of liking a cloud recipe: code 1 is success and updates the row's counter and liked
     * mark, code 201 means the recipe was liked earlier, and any other code is a request error
     * shown in colour 2.
     */
    public void onLiked(int responseCode, int position) {

        hideProgress();
        int snackColor = 1;
        String msg = "";

        switch (responseCode) {

            case 1:
                msg = getString(R.string.LikeIt);
                adapter.recipes.get(position).likes++;
                adapter.recipes.get(position).liked = 1;
                // Redraws just the liked row.
                adapter.notifyItemRangeChanged(position, 1, null);
                break;
            default:
                msg = getString(R.string.DataRequestError);
                snackColor = 2;
                break;
            case 201:
                msg = getString(R.string.RecipeWasLikedEarlier);
                snackColor = 2;
                break;
        }

        MyApp.showSnackbar(addButton, msg, 2000, snackColor);
    }

    public void onSearchQueryChanged(String query) {

        // Only the cloud library searches on the server; local lists are filtered by the
        // BrewSearchListener set in onCreateOptionsMenu.
        if (catalog == CatalogType.NET_RECIPES) {

            adapter.recipes.clear();
            showLoading();

            RecipeLib recipeLib = this.recipeLib;
            recipeLib.filter = query;
            // lastId is reset so the filtered feed starts from its first page (0) instead of
            // continuing the previous one.
            recipeLib.lastId = 0;
            recipeLib.loadRecipeFeed(0,true);
        }
    }

    public void exportJson() {

        try {

            // Without a purchase, exports are counted in setting 1: a missing value counts as 0,
            // and values 0 to 4 are allowed, so stored "4" passes and becomes "5", and the next
            // export is refused. Any exception here is printed and the export goes on.
            if (MyApp.hasPendingSync) {

                String vr = MyApp.purchaseHelper.getSetting(1);
                int jsonExportCount = (vr != null) ? Integer.valueOf(vr).intValue() : 0;
                boolean licenseExpired = true;

                if (jsonExportCount < 5)
                    licenseExpired = false;

                if (licenseExpired) {
                    MyApp.showSnackbarWithGetPro(toolbar, getString(R.string.FreeLicensExceeded));
                    return;
                }

                jsonExportCount += 1;
                MyApp.purchaseHelper.saveSetting(1, Integer.toString(jsonExportCount));
            }

        } catch (Exception e) { e.printStackTrace(); }

        // Returns here while permission is being requested; onRequestPermissionsResult calls
        // exportJson again with code 4 once access is granted.
        if (checkStoragePermissions(4) != PackageManager.PERMISSION_GRANTED)
            return;

        // Seconds since the epoch, so the title ends up as, for example,
        // "Recipes_<date>_<seconds>.jblb", with "Batches" used for the batch catalog.
        long timeStamp = System.currentTimeMillis() / 1000;
        String date = DateTimeUtils.formatDateWithSeparator(timeStamp, "-", true);
        String fileName = date + "_" + timeStamp;
        final Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/*");
        String catType = (catalog == CatalogType.BATCHES) ? getString(R.string.Batches) : getString(R.string.Recipes);

        intent.putExtra(Intent.EXTRA_TITLE, catType + "_" + fileName + ".jblb");
        // The chosen document comes back in onActivityResult under code 7.
        startActivityForResult(intent, 7);
    }

    public void importJson() {

        MyApp.hasPendingSync = !MyApp.bill.checkPurchase(this);

        // Same purchase gate as the add button: import is refused once recipes exist and the
        // purchase check fails.
        if (MyApp.hasPendingSync && MyApp.purchaseHelper.hasRecipes()) {
            if(MyApp.firstRun)
                MyApp.showSnackbarWithGetPro(addButton, getString(R.string.FreeLicensExceeded));
            return;
        }

        if (checkStoragePermissions(3) != PackageManager.PERMISSION_GRANTED)
            return;

        Intent intent = new Intent();
        intent.setType("application/octet-stream");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The picked file comes back in onActivityResult under code 100.
        startActivityForResult(Intent.createChooser(intent, "Select file"), 100);
    }

    public final void importBeerXml() {

        if (checkStoragePermissions(6) != PackageManager.PERMISSION_GRANTED)
            return;

        MyApp.hasPendingSync = !MyApp.bill.checkPurchase(this);

        if (MyApp.hasPendingSync && MyApp.purchaseHelper.hasRecipes()) {
            if(MyApp.firstRun)
                MyApp.showSnackbarWithGetPro(addButton, getString(R.string.FreeLicensExceeded));
            return;
        }

        if (checkStoragePermissions(6) != PackageManager.PERMISSION_GRANTED)
            return;

        Intent intent = new Intent();
        intent.setType("text/xml");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The picked XML file comes back in onActivityResult under code 101.
        startActivityForResult(Intent.createChooser(intent, "Select file"), 101);
    }


    public void loadNextPage() {

        // purchaseChecking picks the login check: 0 needs an authStore login, 1 needs a signed-in
        // Google account that has an ID token, -1 always opens registration, and any other value
        // skips the check.
        switch (MyApp.purchaseChecking) {

            case 0:

                if (!MyApp.authStore.isLoggedIn()) {
                    openRegistration();
                    return;
                }

                break;
            case 1:

                if (MyApp.googleAccountHelper.getSignedInAccount(RecipeListActivity.this) == null
                        || MyApp.googleAccountHelper.getSignedInAccount(RecipeListActivity.this).getIdToken() == null) {
                    openRegistration();
                    return;
                }

                break;
            case -1:
                openRegistration();
                return;
        }

        showLoading();
        // pageIndex is raised before the request, so from page 2 the call asks for page 3.
        this.recipeLib.loadRecipeFeed(++pageIndex,true);
        pendingScroll = true;
    }

    /**
     * Opens a cloud recipe from its JSON under request code 2; as the catalog is NET_RECIPES then,
     * case 2 in onActivityResult leaves the list as it is.
     */
    public void openNetRecipe(String jsonData, int netId) {

        hideProgress();
        Intent intent = new Intent(RecipeListActivity.this, RecipeActivity.class);
        intent.setAction("DEV.BLB.NETLIB_VIEW");
        intent.putExtra("jdata",jsonData);
        intent.putExtra("netID", netId);
        intent.putExtra("catalog", catalog.getId());
        startActivityForResult(intent, 2);
    }

    /**
     * Reads the bundled asset test.json as a top-level JSON array with a streaming reader: nested
     * arrays are read as a Hop, objects as a BackupRecipe, and every other token is skipped.
     */
    public final void loadTestJson() throws IOException {

        // Switches to the XML catalog first, so items opened afterwards take the XML branch of
        // openRecipe.
        catalog = CatalogType.XML_RECIPES;
        InputStream is = null;

        try {
            is = MyApp.appContext.getAssets().open("test.json");
        } catch (IOException e) {
            e.printStackTrace();
        }

        adapter.recipes.clear();

        Gson gson = new Gson();
        JsonReader reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
        JsonToken jsonToken = null;

        try {
            reader.beginArray();

            while (reader.hasNext()) {

                jsonToken = reader.peek();

                switch (jsonToken) {

                    case BEGIN_ARRAY:

                        reader.beginArray();
                        Hop h = gson.fromJson(reader, Hop.class);
                        reader.endArray();
                        break;
                    case END_OBJECT:
                        reader.endObject();
                        break;
                    case BEGIN_OBJECT:

                        BackupRecipe r = gson.fromJson(reader, BackupRecipe.class);
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
        } finally {
            // Closes the asset stream too, also when the load fails.
            reader.close();
        }

        adapter.notifyDataSetChanged();
    }

    public final void showLoading() { showProgress(getString(R.string.Loading)); }

    /**
     * Checks write and read storage access at once: PERMISSION_GRANTED is 0 and PERMISSION_DENIED
     * is -1, so the sum is 0 only when both are granted, for example 0 + -1 = -1. Any nonzero sum
     * starts a request under requestCode and is returned, so callers stop and wait for
     * onRequestPermissionsResult.
     */
    public final int checkStoragePermissions(int requestCode) {

        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionCheck += ContextCompat.checkSelfPermission(RecipeListActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(RecipeListActivity.this, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE }, requestCode);

        return permissionCheck;
    }

    public final void loadNetRecipes() {

        // The same login gate as loadNextPage, so any cloud load needs a valid login first.
        switch (MyApp.purchaseChecking) {

            case 0:
                if (!MyApp.authStore.isLoggedIn()) {
                    openRegistration();
                    return;
                }
                break;
            case 1:

                if (MyApp.googleAccountHelper.getSignedInAccount(RecipeListActivity.this) == null
                        || MyApp.googleAccountHelper.getSignedInAccount(RecipeListActivity.this).getIdToken() == null) {
                    openRegistration();
                    return;
                }

                break;
            case -1:
                openRegistration();
                return;
        }

        // Pull-to-refresh is turned off for the cloud feed, which pages with the next and previous
        // buttons instead.
        refreshLayout.setEnabled(false);
        showLoading();
        catalog = CatalogType.NET_RECIPES;
        // With NET_RECIPES, loadCatalog only sets the library title, hides the add button and
        // notifies the adapter.
        loadCatalog(catalog);
        adapter.recipes.clear();
        // A new RecipeLib is made on each load and replaces the one kept in the field, which the
        // page buttons and the search then use.
        recipeLib = new RecipeLib(this);
        // Requests the current pageIndex, so refreshList sets it to 0 beforehand to start from the
        // first page.
        this.recipeLib.loadRecipeFeed(pageIndex,true);
        adapter.notifyDataSetChanged();
    }

    /**
     * Local catalogs are set in the field before loading, because loadCatalog takes its toolbar
     * title from the field; the cloud catalog is set by loadNetRecipes only after the login gate
     * passes.
     */
    public final void switchCatalog(CatalogType catalog, SortOrder sortMode) {

        // Collapses an open search so a filter from the previous catalog is not carried over.
        if (searchView != null)
            searchView.setIconified(true);

        if (catalog != CatalogType.NET_RECIPES) {

            refreshLayout.setEnabled(true);
            this.catalog = catalog;
            loadCatalog(catalog);
        } else {
            // Choosing the cloud library resets the restore count, so later recreations fetch the
            // feed again.
            restoreCount = 0;
            loadNetRecipes();
        }

        // The menu is null until onCreateOptionsMenu runs, and that method updates visibility
        // itself.
        if (menu != null)
            updateMenuVisibility();
    }

    public final void updateMenuVisibility() {

        // Sorting is offered only for the cloud feed, JSON import and export only for the other
        // catalogs, and BeerXML import for catalogs that are neither cloud nor batches.
        menu.findItem(R.id.menu_sort).setVisible(catalog == CatalogType.NET_RECIPES);
        menu.findItem(R.id.menu_export_json).setVisible(catalog != CatalogType.NET_RECIPES);
        menu.findItem(R.id.menu_import_json).setVisible(catalog != CatalogType.NET_RECIPES);
        menu.findItem(R.id.menu_import_beerXML).setVisible((catalog != CatalogType.NET_RECIPES) && (catalog != CatalogType.BATCHES));
    }

    /**
     * Request code 1 brings the user back to onActivityResult, which reloads the cloud feed.
     */
    public final void openRegistration() {

        Intent intent = new Intent(RecipeListActivity.this, RegistrationActivity.class);
        intent.putExtra("requestCode", 1);
        startActivityForResult(intent, 1);
    }

    public final void showProgress(String message) {

        progressText.setText(message);
        progressGroup.setVisibility(View.VISIBLE);
    }

    public final void hideProgress() { progressGroup.setVisibility(View.GONE); }

    /** A feed page has arrived: hides the progress and shows the list's new rows. */
    public final void hideLoading() {
        hideProgress();
        adapter.notifyDataSetChanged();
    }

    /** Reloads the cloud feed from its first page, e.g. after the sort order changed. */
    public final void refreshList() {
        pageIndex = 0;
        loadNetRecipes();
    }

    /**
     * For local catalogs, rebuilds the list from all "recipe" rows whose cat column matches the
     * catalog id; for the cloud catalog it only adjusts the title and the add button, as the rows
     * come from RecipeLib.
     */
    public final void loadCatalog(CatalogType catalog) {

        if (catalog != CatalogType.NET_RECIPES) {

            // The title follows the field this.catalog, not the parameter, so callers set the
            // field before calling.
            toolbar.setTitle(getString(this.catalog == CatalogType.BATCHES
                    ? R.string.Batches : R.string.Recipes));

            addButton.setVisibility(View.VISIBLE);
            navigateGroup.setVisibility(View.GONE);
            recipeList.recipes.clear();

            List<RecipeList.RecipeSummary> recipes = adapter.recipes;
            String dateCreated = MyApp.appContext.getString(R.string.Created);
            String dateUpdated = MyApp.appContext.getString(R.string.LastUpdated);
            // The first catalog type is listed newest first, the others by name
            String orderBy = catalog.ordinal() != 0 ? "fav DESC,name" : "fav DESC,date DESC";

            Cursor c = MyApp.purchaseHelper.db.query("recipe", null, "cat=?",
                    new String[]{Integer.toString(catalog.getId())}, null, null, orderBy, null);

            while (c.moveToNext()) {

                RecipeList.RecipeSummary current = new RecipeList.RecipeSummary();
                current.id = c.getInt(c.getColumnIndex("_id"));
                current.mName = c.getString(c.getColumnIndex("name"));
                current.author = c.getString(c.getColumnIndex("brewer"));
                current.tags = c.getString(c.getColumnIndex("tags"));
                current.mFav = c.getInt(c.getColumnIndex("fav"));
                current.mNum = c.getInt(c.getColumnIndex("num"));
                current.styleName = c.getString(c.getColumnIndex("style_name"));
                current.OG = c.getDouble(c.getColumnIndex("og"));
                current.FG = c.getDouble(c.getColumnIndex("fg"));
                current.SRM = c.getDouble(c.getColumnIndex("color_srm"));
                current.IBU = c.getDouble(c.getColumnIndex("ibu"));
                current.ABV = c.getDouble(c.getColumnIndex("ABV"));
                current.date = c.getLong(c.getColumnIndex("date"));
                current.dateString = DateTimeUtils.formatLocalDate(current.date);

                current.dateCreateString = dateCreated + ": <b>" + DateTimeUtils.getLocalizedDate
                        (c.getLong(c.getColumnIndex("date_ins"))) + " "
                        + DateTimeUtils.formatLocalTime(c.getLong(c.getColumnIndex("date_ins")));
                current.dateUpdateString = dateUpdated + ": <b>" + DateTimeUtils.getLocalizedDate
                        (c.getLong(c.getColumnIndex("date_upd"))) + " "
                        + DateTimeUtils.formatLocalTime(c.getLong(c.getColumnIndex("date_upd")));
                // Name and style joined with "#" give one string per row, so a search matches
                // either part.
                current.mSearchName = current.mName + "#" + current.styleName;
                recipes.add(current);
            }
            c.close();
        } else {
            toolbar.setTitle(getString(R.string.RecipeLibrary));
            addButton.setVisibility(View.GONE);
        }

        // Runs for both branches, so the adapter redraws after a local reload as well as after the
        // cloud title switch.
        adapter.notifyDataSetChanged();
    }
}
