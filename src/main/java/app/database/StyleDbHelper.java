/*
 * Owns the "bjcp" SQLite database of beer style rows. It creates the style table on first open,
 * recreates it when upgrading from a stored version of 2 or lower, and sets recreated whenever it
 * builds the table. The constructor opens a writable database into the public db field, which
 * importStyles and loadStyle use. importStyles replaces the preset rows from one raw JSON array,
 * then overlays localized HTML from a second resource, matched by _id. loadStyle copies one style
 * row into a Recipe.BrewData, scaling the gravity limits.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import app.model.BeerStyle;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;
import dev.bradavio.brewersbook.recipe.Recipe;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

// Database helper for the beer style table

public class StyleDbHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version, and onUpgrade
     * only acts on stored versions up to 2.
     */
    private static final int VERSION = 3;

    private static final String NAME = "bjcp";

    /**
     * Set by onCreate or onUpgrade when the style table is dropped and built anew, hence empty.
     * Those run inside getWritableDatabase in the constructor, after this initializer, so the flag
     * is still true once construction returns.
     */
    public boolean recreated = false;

    public SQLiteDatabase db;
    public List<Integer> styleIds = new ArrayList<>();

    public StyleDbHelper(Context context){
        super(context, NAME, null, VERSION);
        // Opening here runs onCreate or onUpgrade synchronously, so the table exists and recreated
        // is settled before any other method touches db.
        db = this.getWritableDatabase();

        context.getString(R.string.Description);
        context.getString(R.string.Aroma);
        context.getString(R.string.Mouthfeel);
        context.getString(R.string.Flavor);
        context.getString(R.string.Appearance);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        recreated = true;
        db.execSQL("drop table if exists style");
        // Columns without a declared type keep values as given; when an insert leaves them out,
        // the REAL limits default to 0 and _gid defaults to 100.
        db.execSQL("create table IF NOT EXISTS style (_pref, _id integer primary key autoincrement, " +
                "_gid INTEGER DEFAULT 100," +
                "CAT_NO DEFAULT ''," +
                "CAT_NAME DEFAULT ''," +
                "STYLE_NO DEFAULT ''," +
                "STYLE_NAME DEFAULT ''," +
                "STYLE_FAMILY DEFAULT ''," +
                "STYLE_HISTORY DEFAULT ''," +
                "ORIGIN DEFAULT ''," +
                "ABV_MIN REAL DEFAULT 0," +
                "ABV_MAX REAL DEFAULT 0," +
                "IBU_MIN REAL DEFAULT 0," +
                "IBU_MAX REAL DEFAULT 0," +
                "SRM_MIN REAL DEFAULT 0," +
                "SRM_MAX REAL DEFAULT 0," +
                "OG_MIN REAL DEFAULT 0," +
                "OG_MAX REAL DEFAULT 0," +
                "FG_MIN REAL DEFAULT 0," +
                "FG_MAX REAL DEFAULT 0," +
                "HTML DEFAULT ''" +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Stored versions 1 and 2 lose every style row, user rows included, because the table is
        // dropped; a stored version of 3 or higher is left as it is.
        if (oldVersion <= 2) {
            // Older versions get the style table recreated
            recreated = true;
            db.execSQL("drop table if exists style");
            db.execSQL("create table IF NOT EXISTS style (_pref, _id integer primary key autoincrement, " +
                    "_gid INTEGER DEFAULT 100," +
                    "CAT_NO DEFAULT ''," +
                    "CAT_NAME DEFAULT ''," +
                    "STYLE_NO DEFAULT ''," +
                    "STYLE_NAME DEFAULT ''," +
                    "STYLE_FAMILY DEFAULT ''," +
                    "STYLE_HISTORY DEFAULT ''," +
                    "ORIGIN DEFAULT ''," +
                    "ABV_MIN REAL DEFAULT 0," +
                    "ABV_MAX REAL DEFAULT 0," +
                    "IBU_MIN REAL DEFAULT 0," +
                    "IBU_MAX REAL DEFAULT 0," +
                    "SRM_MIN REAL DEFAULT 0," +
                    "SRM_MAX REAL DEFAULT 0," +
                    "OG_MIN REAL DEFAULT 0," +
                    "OG_MAX REAL DEFAULT 0," +
                    "FG_MIN REAL DEFAULT 0," +
                    "FG_MAX REAL DEFAULT 0," +
                    "HTML DEFAULT ''" +
                    ")");
        }
    }

    /**
     * The empty body replaces SQLiteOpenHelper's default, which throws on a downgrade, so a
     * database with a higher stored version still opens.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Do nothing
    }

    /**
     * Runs two passes: bjcp inserts full preset rows, then bjcp_loc only overwrites HTML on rows
     * matched by _id. The order matters, since updates run before the inserts would find no rows.
     */
    public void importStyles() {
        InputStream is;
        // Only preset rows are removed; rows with any other _pref value survive.
        db.delete("style", "_pref=1", null);
        Gson gson = new Gson();
        is = MyApp.appContext.getResources().openRawResource(R.raw.bjcp);
        com.google.gson.stream.JsonReader jr = null;
        try {
            jr = new com.google.gson.stream.JsonReader(new InputStreamReader(is, "UTF-8"));
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        try {

            jr.beginArray();
            while(jr.hasNext()) {
                // Each object holds one record
                switch (jr.peek()){
                    case END_OBJECT:
                        jr.endObject();
                        break;
                    case BEGIN_OBJECT:
                        BeerStyle style = gson.fromJson(jr, BeerStyle.class);
                        // The row keeps the JSON _id so the localized pass can find it; its HTML
                        // stays at the column default until then.
                        ContentValues values = toContentValues(style);
                        db.insert("style", null, values);
                        break;
                    default:
                }
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        //导入本地化预设
        is = MyApp.appContext.getResources().openRawResource(R.raw.bjcp_loc);
        try {
            jr = new com.google.gson.stream.JsonReader(new InputStreamReader(is, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {

            jr.beginArray();
            while(jr.hasNext()) {
                switch (jr.peek()){
                    case END_OBJECT:
                        jr.endObject();
                        break;
                    case BEGIN_OBJECT:
                        BeerStyle style = gson.fromJson(jr, BeerStyle.class);
                        // Only the localized HTML is updated here
                        ContentValues values = new ContentValues();
                        // Putting _id sets it to its own value and also supplies the key for the
                        // where clause; a localized _id with no matching row updates nothing.
                        values.put("_id", style._id);
                        values.put("HTML", style.HTML);

                        db.update("style", values, "_id=?", new String[]{values.get("_id").toString()});
                        break;
                    default:
                }
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps every style field to its column except ORIGIN and HTML, which take their column
     * defaults on insert.
     */
    public ContentValues toContentValues(BeerStyle style) {

        ContentValues values = new ContentValues();
        values.put("_pref", style._pref);
        values.put("_id", style._id);
        values.put("_gid", style._gid);
        values.put("CAT_NO", style.CAT_NO);
        values.put("CAT_NAME", style.CAT_NAME);
        values.put("STYLE_NO", style.STYLE_NO);
        values.put("STYLE_NAME", style.STYLE_NAME);
        values.put("STYLE_FAMILY", style.STYLE_FAMILY);
        values.put("STYLE_HISTORY", style.STYLE_HISTORY);
        values.put("ABV_MIN", style.ABV_MIN);
        values.put("ABV_MAX", style.ABV_MAX);
        values.put("IBU_MIN", style.IBU_MIN);
        values.put("IBU_MAX", style.IBU_MAX);

        values.put("SRM_MIN", style.SRM_MIN);
        values.put("SRM_MAX", style.SRM_MAX);
        values.put("OG_MIN", style.OG_MIN);
        values.put("OG_MAX", style.OG_MAX);
        values.put("FG_MIN", style.FG_MIN);
        values.put("FG_MAX", style.FG_MAX);

        return values;
    }


   // Fills mBrewData from the style row and returns its HTML
   public String loadStyle(int styleid,Recipe.BrewData mBrewData) {
            // Starts empty, so an id with no row returns an empty string and leaves mBrewData
            // unchanged.
            String html = "";
            // _id is the primary key, so the loop below runs at most once.
            Cursor cursor2 = db.query("style", null, "_id=?", new String[]{Integer.toString(styleid)}, null, null, null, null);

            while (cursor2.moveToNext()) {
                html = cursor2.getString(cursor2.getColumnIndex("HTML"));
                mBrewData.styleID = cursor2.getInt(cursor2.getColumnIndex("_id"));
                mBrewData.styleName = cursor2.getString(cursor2.getColumnIndex("STYLE_NAME"));
                mBrewData.styleNO = cursor2.getString(cursor2.getColumnIndex("CAT_NO"));
                // Gravity limits are divided by 1000, e.g. a stored 1048 gives 1.048, while the
                // SRM, ABV and IBU limits are copied as stored.
                mBrewData.styleOG_MIN = cursor2.getDouble(cursor2.getColumnIndex("OG_MIN")) / 1000.0;
                mBrewData.styleOG_MAX = cursor2.getDouble(cursor2.getColumnIndex("OG_MAX")) / 1000.0;
                mBrewData.styleFG_MIN = cursor2.getDouble(cursor2.getColumnIndex("FG_MIN")) / 1000.0;
                mBrewData.styleFG_MAX = cursor2.getDouble(cursor2.getColumnIndex("FG_MAX")) / 1000.0;
                mBrewData.styleSRM_MIN = cursor2.getDouble(cursor2.getColumnIndex("SRM_MIN"));
                mBrewData.styleSRM_MAX = cursor2.getDouble(cursor2.getColumnIndex("SRM_MAX"));
                mBrewData.styleABV_MIN = cursor2.getDouble(cursor2.getColumnIndex("ABV_MIN"));
                mBrewData.styleABV_MAX = cursor2.getDouble(cursor2.getColumnIndex("ABV_MAX"));
                mBrewData.styleIBU_MIN = cursor2.getDouble(cursor2.getColumnIndex("IBU_MIN"));
                mBrewData.styleIBU_MAX = cursor2.getDouble(cursor2.getColumnIndex("IBU_MAX"));
            }
            cursor2.close();

        return html;
    }

}
