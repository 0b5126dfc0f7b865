package dev.bradavio.brewersbook;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import app.brewing.ItemActionListener;
import app.brewing.RateAppListener;
import app.cloud.RecipeLibCallback;
import app.cloud.RecipeSaveCallback;
import app.cloud.ServerCallback;
import app.database.DataImporter;
import app.dialog.HelpDialog;
import app.model.CompletedTask;
import app.options.ItemType;
import app.options.PantryDate;
import app.options.Theme;
import app.pantry.PantryAdapter;
import app.pantry.PantryItem;
import app.todo.ui.TodoListAdapter;

import dev.bradavio.brewersbook.bill.Bill;
import dev.bradavio.brewersbook.netlib.RecipeLib;
import dev.bradavio.brewersbook.recipe_list.RecipeListActivity;
import dev.bradavio.brewersbook.ref.RefActivity;

import java.math.BigDecimal;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.util.List;

/**
 * Implementing these listener interfaces makes this activity the receiver of item removal, data
 * import, purchase, server and recipe library results.
 */
public class MainActivity extends AppCompatActivity implements ItemActionListener, DataImporter.ImportListener,
        Bill.PurchaseListener, ServerCallback, RecipeLibCallback, RecipeSaveCallback {
    public RecyclerView pantryList;
    public PantryAdapter<PantryItem> pantryAdapter;
    public RecyclerView todoList;
    public Menu menu;
    public FloatingActionButton addButton;
    public LinearLayout pantryGroup;
    public LinearLayout todoGroup;
    public LinearLayout progressGroup;
    public TextView progressText;
    public TodoListAdapter<CompletedTask> todoAdapter;
    /**
     * Static, so the time of the last back press outlives this instance. It starts at 0, so the
     * first press can never exit.
     */
    public static long lastBackPressTime;
    /**
     * Set just before exiting so that onStop closes the database helper; onCreate resets it.
     */
    public boolean exitRequested = false;
    /**
     * Dirty flag for the to-do list. It is set here when a task is added or removed and cleared
     * only after onPause has saved the list successfully.
     */
    public boolean todoChanged = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme preference is stored as a numeric string (default "0") and is mapped to a
        // Theme and applied before the layout is inflated.
        MyApp.themeMode = Theme.fromId(Integer.parseInt(MyApp.defaultPrefs.getString(getString(R.string.PREF_THEME), "0")));
        MyApp.applyTheme(MyApp.themeMode);
        exitRequested = false;
        // Missing encrypted preferences only produce a short toast; startup continues.
        if ( ! MyApp.hasEncryptedPreferences())
            Toast.makeText(this, "Encrypted Shared Preferences Error", Toast.LENGTH_SHORT).show();
        setContentView(R.layout.main_activity);
        progressGroup = findViewById(R.id.groupProgressBar);
        progressText = findViewById(R.id.textProgressBar);
        pantryList = findViewById(R.id.PantryList);
        LinearLayoutManager pantryListManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        pantryList.setLayoutManager(pantryListManager);
        pantryAdapter = new PantryAdapter<>(this);
        pantryList.setAdapter(pantryAdapter);
        todoList = findViewById(R.id.TodoList);
        LinearLayoutManager lm = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        todoList.setLayoutManager(lm);
        todoAdapter = new TodoListAdapter<CompletedTask>(this);
        todoList.setAdapter(todoAdapter);

        addButton = findViewById(R.id.flyButtonAdd);
        addButton.setOnClickListener(new View.OnClickListener() {
            // добавление нового пункта в список дел

            @Override
            public void onClick(View view) {
                todoChanged = true;
                // A blank task is appended and only its last position is reported, so the adapter
                // animates a single insert. onPause skips tasks that are still blank.
                CompletedTask item = new CompletedTask();
                todoAdapter.items.add(item);
                todoAdapter.notifyItemInserted(todoAdapter.items.size() - 1);

            }

        });
        pantryGroup = findViewById(R.id.groupPantry);
        todoGroup = findViewById(R.id.groupTodo);
        TabLayout tabs = findViewById(R.id.tabLayout);
        TabLayout.OnTabSelectedListener listener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 shows the pantry and tab 1 the to-do list, so only one group is visible at
                // a time; any other position changes nothing.
                if (tab.getPosition() == 0) {
                    pantryGroup.setVisibility(View.VISIBLE);
                    todoGroup.setVisibility(View.GONE);
                } else if (tab.getPosition() == 1) {
                    pantryGroup.setVisibility(View.GONE);
                    todoGroup.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        };

        tabs.addOnTabSelectedListener(listener);
        // A RecipeLib is created with this activity as its callback receiver, and the instance
        // itself is not kept.
        new RecipeLib(this);
    }


    @Override
    public void onBackPressed() {
        // For example, a press at t=1000 ms stores 1000; a second press at 2500 ms falls within
        // 2000 ms and exits, while one at 3500 ms only shows the snackbar again. The time is
        // stored on both branches, so each press restarts the window.
        if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            exitRequested = true;
            ExitHelper.exit(this);
        } else {
            View contextView = findViewById(R.id.tabLayout);
            Snackbar.make(contextView, getText(R.string.PressOnceAgaintoexit), Snackbar.LENGTH_SHORT).show();
        }
        lastBackPressTime = System.currentTimeMillis();
    }

    public void onClickButtonRecpList(View v) {
        Intent recpLibActivity = new Intent(this, RecipeListActivity.class);
        startActivity(recpLibActivity);
    }

    public void onClickButtonRef(View v) {
        Intent refActivity = new Intent(this, RefActivity.class);
        startActivity(refActivity);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        this.menu = menu;
        // The login item is kept so updateLoginTitle can retitle it later, for example from
        // onResume. Until the menu exists the item is null and the update is skipped.
        loginItem = menu.findItem(R.id.menu_login);
        updateLoginTitle();
        return true;
    }

    public final void updateLoginTitle() {
        if (loginItem == null) return;
        // purchaseChecking picks the name source: 0 uses the stored login if it is not empty, and
        // 1 uses the signed-in account's display name from googleAccountHelper. Any other case
        // shows the generic log-in title.
        if (MyApp.purchaseChecking == 0 && !MyApp.authStore.login.isEmpty()) {
            loginItem.setTitle(MyApp.authStore.login);
        } else if (MyApp.purchaseChecking == 1 && MyApp.googleAccountHelper.getSignedInAccount(this) != null){
            loginItem.setTitle(MyApp.googleAccountHelper.getSignedInAccount(this).getDisplayName());
        } else
        loginItem.setTitle(R.string.LogIn);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_about:
                HelpDialog.getInstance().showHelp(this, item.getItemId());
                break;
            case R.id.menu_help:
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://manual.example/help"));
                startActivity(intent);
                break;
            case R.id.menu_batches:
                onClickButtonRecpList(null);
                break;
            case R.id.menu_inventory:
                onClickButtonRef(null);
                break;
            case R.id.menu_login:
                startActivity(new Intent(this, RegistrationActivity.class));
                break;
            case R.id.menu_reg:
                startActivity(new Intent(this, PinActivity.class));
                break;
            case R.id.menu_settings:
                Intent prefIntent = new Intent(this, SettingsActivity.class);
                startActivityForResult(prefIntent, 1);

            case R.id.menu_backup:
            case R.id.menu_restore:
                break;
            case R.id.menu_upgrade:
                MyApp.openPaymentActivity();
                break;
            case R.id.menu_checkUpdate:
                // The progress group stays visible until onSyncInfoLoaded or onResponse hides it.
                progressText.setText(R.string.CheckUpdate);
                progressGroup.setVisibility(View.VISIBLE);
                new RecipeLib(this).loadNewRecipes();
                break;
            case R.id.menu_PrefDataDelete:
                // remove reference data that is not in the pantry
                try {
                    // In each of the five tables, only rows with _pref=1 that are not in the
                    // pantry are deleted. A failure in one table skips the tables after it, and
                    // the error is only logged.
                    MyApp.purchaseHelper.db.delete("grain", "_pref=1 AND pantry<>1", null);
                    MyApp.purchaseHelper.db.delete("hop", "_pref=1 AND pantry<>1", null);
                    MyApp.purchaseHelper.db.delete("yeast", "_pref=1 AND pantry<>1", null);
                    MyApp.purchaseHelper.db.delete("other", "_pref=1 AND pantry<>1", null);
                    MyApp.purchaseHelper.db.delete("water", "_pref=1 AND pantry<>1", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.menu_PrefDataInit:
                progressText.setText(R.string.DatabaseInitialization);
                progressGroup.setVisibility(View.VISIBLE);
                // DataImporter is a singleton whose listener becomes this activity, so import
                // results are reported here. A new ImportTask starts only when none exists or the
                // previous one has finished, so repeated taps never run two imports at once.
                DataImporter importer = DataImporter.getInstance();
                importer.listener = this;
                AsyncTask task = importer.importTask;
                if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
                    (importer.importTask = importer.new ImportTask()).execute(new String[0]);
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onPause() {
        // The whole table is replaced: all rows are deleted and each non-empty task is inserted
        // again. This happens inside one transaction, so a failure keeps the old rows.
        if (todoChanged) {
            SQLiteDatabase db = MyApp.purchaseHelper.db;
            List<CompletedTask> items = todoAdapter.items;
            // If nothing is inserted, rowId stays 0, so an empty or all-blank list still commits
            // the delete and clears the flag.
            long rowId = 0L;
            {
                ContentValues values = new ContentValues();
                db.beginTransaction();
                db.delete("todo_list", null, null);
                for (CompletedTask task : items) {
                    if (task.mName.isEmpty()) {
                        continue;
                    }
                    values.put("name", task.mName);
                    values.put("done", task.mDone);
                    rowId = db.insert("todo_list", null, values);
                    if (rowId == -1L) {
                        break;
                    }
                }
                if (rowId != -1L) {
                    db.setTransactionSuccessful();
                }
                db.endTransaction();
            }
            if (rowId != -1L) {
                todoChanged = false;
            }
        }
        super.onPause();
    }
    public MenuItem loginItem;

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        super.onResume();
        // The helper is opened on every resume; onStop closes it only on a requested exit.
        MyApp.purchaseHelper.open();
        SQLiteDatabase db = MyApp.purchaseHelper.db;
        // everything marked as being in the pantry, from all reference tables
        String query = "SELECT 1 AS tab, " + ItemType.GRAIN.getId()
                + " AS dataType, name,  type as type,      color_srm, pantry_date, pantry_date_type, rest FROM grain WHERE pantry=1  UNION ALL SELECT 2 AS tab, "
                + ItemType.HOP.getId()
                + " AS dataType, name,                  0 AS type,0 AS color_srm, pantry_date, pantry_date_type, rest FROM hop WHERE pantry=1  UNION ALL SELECT 4 AS tab, "
                + ItemType.YEAST.getId()
                + " AS dataType, name,  form as type, 0 AS color_srm, pantry_date, pantry_date_type, rest FROM yeast WHERE pantry=1  UNION ALL SELECT 3 AS tab, "
                + ItemType.OTHER.getId()
                + " AS dataType, name,  type as type, 0 AS color_srm, pantry_date, pantry_date_type, rest FROM other WHERE pantry=1  UNION ALL SELECT 5 AS tab, "
                + ItemType.WATER_PROFILE.getId()
                + " AS dataType, name,                  0 as type, 0 AS color_srm, pantry_date, pantry_date_type, rest FROM water WHERE pantry=1 ";
        // UNION ALL maps each table onto the same eight columns. Tables that have no subtype or
        // colour supply 0 for type and color_srm, so the loop reads every row the same way.
        Cursor cursor = db.rawQuery(query, null);
        pantryAdapter.items.clear();
        while (cursor.moveToNext()) {
            PantryItem pantryItem = new PantryItem();
            cursor.getInt(cursor.getColumnIndex("tab"));
            pantryItem.type = ItemType.fromId(cursor.getInt(cursor.getColumnIndex("dataType")));
            pantryItem.subtype = cursor.getInt(cursor.getColumnIndex("type"));
            pantryItem.mName = cursor.getString(cursor.getColumnIndex("name"));
            // amount takes color_srm, which is 0 for every table except grain.
            pantryItem.amount = cursor.getDouble(cursor.getColumnIndex("color_srm"));
            // rest must be stored as numeric text for the BigDecimal constructor.
            pantryItem.mRest = new BigDecimal(cursor.getString(cursor.getColumnIndex("rest")));
            pantryItem.mPantryDate = cursor.getLong(cursor.getColumnIndex("pantry_date"));
            pantryItem.mPantryDateType = PantryDate.fromId(cursor.getInt(cursor.getColumnIndex("pantry_date_type")));
            pantryAdapter.items.add(pantryItem);
        }
        cursor.close();
        // filteredItems keeps a full copy of the loaded rows next to the items list.
        pantryAdapter.filteredItems.clear();
        pantryAdapter.filteredItems.addAll(pantryAdapter.items);
        pantryAdapter.notifyDataSetChanged();
        Cursor todoCursor = db.query("todo_list", null, null, null, null, null, null);
        todoAdapter.items.clear();
        while (todoCursor.moveToNext()) {
            CompletedTask task = new CompletedTask();
            // Tasks are loaded with their _id in the table's own order; onPause writes them back
            // in list order.
            task.mID = todoCursor.getInt(todoCursor.getColumnIndex("_id"));
            task.mName = todoCursor.getString(todoCursor.getColumnIndex("name"));
            task.mDone = todoCursor.getInt(todoCursor.getColumnIndex("done"));
            todoAdapter.items.add(task);
        }
        todoCursor.close();
        todoAdapter.filteredItems.clear();
        todoAdapter.filteredItems.addAll(todoAdapter.items);
        todoAdapter.notifyDataSetChanged();
        // The login item's title is checked again on each resume.
        updateLoginTitle();
    }

    @Override
    public void onStop() {
        // The database is closed only when a double back press set exitRequested. A help dialog
        // that is still showing is dismissed here.
        if (exitRequested) MyApp.purchaseHelper.close();
        AppCompatDialog hd = HelpDialog.getInstance().dialog;
        if (hd != null) hd.dismiss();
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                // For request code 1, an empty result array counts as a refusal, and a toast says
                // the app has no write permission.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // разрешение ПОЛУЧЕНО!
                } else {
                    // разрешение НЕ получено...
                    Toast.makeText(this, "У приложения нет прав на запись.", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void openTestDialog(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(R.layout.dialog_grain);
        builder.create();
        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.findViewById(R.id.editTextExtract);
        dialog.findViewById(R.id.editAmount);
    }

    public void Share(View view) {

        View v1 = findViewById(R.id.editNewBatchVol);


        // The view is drawn onto a white ARGB bitmap of its current size, and the bitmap is then
        // stored in the media store and offered through a share chooser.
        Bitmap bm = Bitmap.createBitmap(v1.getWidth(), v1.getHeight(), Bitmap.Config.ARGB_8888);
        bm.eraseColor(Color.WHITE);
        Canvas c = new Canvas(bm);
        v1.layout(0, 0, v1.getLayoutParams().width, v1.getLayoutParams().height);

        v1.draw(c);

        String path = MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(), bm, "title", null);
        // The media store gives no path when it refuses the image; there is nothing to share then.
        if (path == null) return;
        Intent shareintent = new Intent(android.content.Intent.ACTION_SEND);
        shareintent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
        shareintent.setType("image/jpeg");
        startActivity(Intent.createChooser(shareintent, "Share"));

    }

    public void _Share(View button) {

        Intent shareintent = new Intent(Intent.ACTION_SEND);
        shareintent.setType("image/jpeg");//string of images formats
        shareintent.putExtra(Intent.EXTRA_TEXT, "/ass");
        startActivity(Intent.createChooser(shareintent, "Share with"));

    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onPurchaseStatus(String message, int code) {
        HelpDialog h =  HelpDialog.getInstance();
        // Code 0 also shows the pro status; the message snackbar appears for every code.
        if (code == 0) {
            h.showProStatus();
        }
        MyApp.showSnackbar(addButton, message, 2000, 4);
    }

    @Override
    public void onRemoveItem(int position, ItemType type) {
        // -1 or an empty list removes nothing.
        if (type == ItemType.TODO && todoAdapter.items.size() != 0 && position != -1) {
            todoAdapter.items.remove(position);
            todoChanged = true;
            todoAdapter.notifyItemRangeRemoved(position, 1);
        }
    }

    @Override
    public void onResponse(int responseStatus, String response) {
        progressGroup.setVisibility(View.GONE);
        MyApp.showErrorSnackbar(responseStatus, response, addButton);
    }

    @Override
    public void onLibraryLoaded(RecipeLib.LicenseInfo info) {
        // The status starts at 100, a non-zero value, so a key or signature error leaves the pro
        // status hidden.
        int status = 100;
        try {
            status = MyApp.bill.verifyLicense(info.lic, false);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException | InvalidKeyException | SignatureException e) {
            e.printStackTrace();
        }
        HelpDialog h = HelpDialog.getInstance();
        if (status == 0) {
            h.showProStatus();
        }
    }

    @Override
    public void onError(String error) {

    }

    @Override
    public void onSyncInfoLoaded(RecipeLib.SyncInfo syncInfo) {
        progressGroup.setVisibility(View.GONE);
        // 85 is the build number of this release
        boolean newversion = (85 < syncInfo.versionData.buildEN);
        // For example, buildEN 86 gives the release text filled with versionEN plus an Update
        // action handled by RateAppListener, while 85 or lower shows the no-update text with no
        // action.
        String label  = (newversion) ? String.format(getString(R.string.ReleaseAvalible), syncInfo.versionData.versionEN) : getString(R.string.NoUpdate);
        Snackbar snack = Snackbar.make(addButton, label, 7000);
        if (newversion) snack.setAction(getString(R.string.Update), new RateAppListener(this));
        TextView tv = snack.getView().findViewById(R.id.snackbar_text);
        tv.setMaxLines(5);
        // The 45 dp left padding leaves room for the update icon, which is set as the text view's
        // foreground.
        tv.setPadding(MyApp.dpToPx(45), 0, 0, 0);
        tv.setForegroundGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        tv.setForeground(getDrawable(R.drawable.ic_update));
        snack.show();
    }


}
