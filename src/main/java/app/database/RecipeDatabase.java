/*
 * Stores brewing recipes and a catalog of grains, hops, yeasts, other additions and water profiles
 * in one SQLite database. The constructor opens the database, which runs onCreate on a new install
 * or onUpgrade on an older schema. onCreate builds every table and seeds the water_style table
 * from a bundled JSON asset. A recipe is saved as one row in recipe plus child rows keyed by
 * id_recipe; the child rows are deleted and rewritten on each save, and loadRecipe reads them back
 * into lists the caller passes in. Catalog items are read straight into list adapters and written
 * through ContentValues builders, which first give an item a random uuid if it has none.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.stream.JsonReader;
import com.google.gson.Gson;

import app.model.Adjunct;
import app.model.Hop;
import app.model.Ingredient;
import app.model.MashStep;
import app.model.Malt;
import app.model.TimedNote;
import app.model.WaterProfile;
import app.model.WaterTargets;
import app.model.Yeast;
import app.options.MeasureUnit;
import app.options.Origin;
import app.options.PantryDate;
import app.options.TimeUnit2;
import app.options.adjunct.AdjunctType;
import app.options.adjunct.AdjunctUsage;
import app.grain.GrainCategory;
import app.grain.GrainType;
import app.grain.GrainUsage;
import app.hop.HopForm;
import app.hop.HopType;
import app.hop.HopUsage;
import app.options.mash.MashRest;
import app.options.mash.MashStepMethod;
import app.options.water.AcidType;
import app.options.water.WaterDilution;
import app.options.yeast.Flocculation;
import app.options.yeast.YeastForm;
import app.options.yeast.YeastStep;
import app.options.yeast.YeastType;
import app.grain.edit.GrainAdapter;
import app.hop.ui.HopListAdapter;
import ui.ref.other.OtherListAdapter;
import ui.ref.water.WaterListAdapter;
import app.ui.yeast.YeastAdapter;
import app.util.DateTimeUtils;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;
import dev.bradavio.brewersbook.recipe.Recipe;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Extends SQLiteOpenHelper, so the Android framework calls onCreate, onUpgrade and onDowngrade
 * from getWritableDatabase, which the constructor calls through open. Outside those callbacks, all
 * reads and writes go through the public db field rather than a handle passed in, so each call
 * sees whatever database that field holds at the time.
 */
public class RecipeDatabase extends SQLiteOpenHelper {

    /**
     * Passed to the helper as the schema version. onUpgrade has one branch for each old version up
     * to 6, so raising this number needs a new branch there, and onCreate must also build the new
     * schema for fresh installs.
     */
    private static final int DB_VERSION = 7;

    static {
        MyApp.appContext.getString(R.string.Hop);
    }

    /**
     * Shared handle used by every query and write outside onCreate and onUpgrade. open sets it
     * from getWritableDatabase, and loadWaterStyles overwrites it with the database it is given,
     * so during creation it already points at the database being built.
     */
    public SQLiteDatabase db;
    /**
     * Becomes true only at the very end of onCreate, after tables, indexes, water styles and
     * system tables exist. It stays false when the database already existed and was only opened or
     * upgraded.
     */
    public boolean created = false;
    public ArrayList<String> names;

    /**
     * Uses the fixed file name "db" and DB_VERSION with no cursor factory. Calling open here means
     * the first construction on a device creates or upgrades the schema synchronously inside this
     * constructor, including reading the water style asset.
     */
    public RecipeDatabase(Context context) {
        super(context, "db", null, DB_VERSION);
        open();
    }



    /**
     * getWritableDatabase triggers onCreate, onUpgrade or onDowngrade when the stored version
     * differs from DB_VERSION, then returns the handle kept in db. Calling it again returns the
     * helper's handle rather than opening a second copy.
     */
    public void open() {
        db = getWritableDatabase();
    }

    /**
     * Gives an item a random UUID string when its mUUID is null or empty, and changes the item in
     * place so the caller sees the new value. Each catalog values builder calls it before putting
     * _uuid. Without it, any row inserted without a uuid would get the column default '', and the
     * UNIQUE ON CONFLICT IGNORE rule would then silently drop every later row that also had ''.
     */
    public final void ensureUuid(Ingredient item) {
        if (item.mUUID == null || item.mUUID.isEmpty()) {
            item.mUUID = UUID.randomUUID().toString();
        }
    }

    /**
     * Called by the framework only when the database has no version yet, inside the helper's
     * transaction. It builds every table for the current schema directly, so a new install never
     * runs the onUpgrade branches. Any change to a table here needs a matching ALTER or CREATE in
     * onUpgrade for databases that already exist.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL("drop table if exists recipe");
        db.execSQL("drop table if exists grain");
        db.execSQL("drop table if exists hop");
        db.execSQL("drop table if exists yeast");
        db.execSQL("drop table if exists other");

        db.execSQL("drop table if exists recipe_grain");
        db.execSQL("drop table if exists recipe_hop");
        db.execSQL("drop table if exists recipe_other");
        db.execSQL("drop table if exists recipe_yeast");
        db.execSQL("drop table if exists recipe_mashig");
        db.execSQL("drop table if exists todo_list");
        db.execSQL("drop table if exists log");





        // Columns declared without a type, such as name, tags or note, have no SQLite type
        // affinity and keep whatever value type is bound. _uuid is UNIQUE ON CONFLICT IGNORE: an
        // insert whose _uuid matches an existing row is skipped without an error. saveRecipe looks
        // up an existing row by uuid before inserting for this reason.
        String q = "create table  IF NOT EXISTS recipe "+
                "(_id INTEGER primary key autoincrement, "+
                "_uuid DEFAULT '' UNIQUE ON CONFLICT IGNORE," +

                "name," +
                "teaser," +
                "tags," +

                "fav INTEGER DEFAULT 0," +
                "num INTEGER DEFAULT 0," +

                "brewer," +
                "logo," +
                "unit INTEGER DEFAULT 0," +
                "date INTEGER DEFAULT 0," +
                "style_guide INTEGER DEFAULT 0," +
                "style_id INTEGER DEFAULT 0," +
                "style_name ," +
                "taste_note ," +
                "taste_rating REAL DEFAULT 0," +
                "cat INTEGER DEFAULT 0," +

                "date_ins INTEGER DEFAULT 0," +
                "date_upd INTEGER DEFAULT 0," +

                "method INTEGER DEFAULT 0," +
                "target_volume INTEGER DEFAULT 0," +
                "volume REAL DEFAULT 0," +
                "time INTEGER DEFAULT 0," +
                "effect REAL DEFAULT 0," +

                "boiloff REAL DEFAULT 0," +
                "pre_boil_volume REAL DEFAULT 0," +
                "kettle_loss REAL DEFAULT 0," +
                "hops_loss REAL DEFAULT 0," +
                "ferm_volume REAL DEFAULT 0," +
                "ferm_loss REAL DEFAULT 0," +
                "bottl_volume REAL DEFAULT 0," +
                "gydromod REAL DEFAULT 0," +
                "grain_abs REAL DEFAULT 0," +
                "color_srm REAL DEFAULT 0," +
                "og_preboil REAL DEFAULT 0," +
                "og REAL DEFAULT 0," +
                "fg REAL DEFAULT 0," +
                "ibu REAL DEFAULT 0," +
                "ABV REAL DEFAULT 0," +
                "tg_pitch_rate REAL DEFAULT 0," +
                "carbon REAL DEFAULT 0," +
                "carbon_type INTEGER DEFAULT 0," +
                "carbon_sugar DEFAULT ''," +
                "carbon_sugar_amnt REAL DEFAULT 0," +
                "carbon_note ," +

                "volume_act REAL DEFAULT 0," +
                "time_act INTEGER DEFAULT 0," +
                "effect_act REAL DEFAULT 0," +
                "boiloff_act REAL DEFAULT 0," +
                "pre_boil_volume_act REAL DEFAULT 0," +
                "kettle_loss_act REAL DEFAULT 0," +
                "ferm_volume_act REAL DEFAULT 0," +
                "ferm_loss_act REAL DEFAULT 0," +
                "bottl_volume_act REAL DEFAULT 0," +

                "og_preboil_act REAL DEFAULT 0," +
                "og_act REAL DEFAULT 0," +
                "fg_act REAL DEFAULT 0," +

                "water_calc INTEGER DEFAULT 0," +

                "note)";

        // Built as one string so the whole recipe schema is created in a single statement. Both
        // the planned columns and the *_act columns, which hold the measured values written by
        // saveRecipe, start at 0.
        db.execSQL(q);



        // Catalog of grains. rest is declared REAL, but grainValues writes it as
        // BigDecimal.toPlainString and loadGrains reads it with getString into a BigDecimal. A
        // numeric-looking string such as "2.5" is stored as a REAL under that affinity, and a new
        // row reads back as "0" from the default.
        String sql = "create table IF NOT EXISTS grain " +
                "(_id INTEGER primary key autoincrement, " +

                "_uuid DEFAULT '' UNIQUE ON CONFLICT IGNORE," +

                "_pref INTEGER DEFAULT 0," +
                "name DEFAULT ''," +
                "supplier DEFAULT ''," +
                "type INTEGER DEFAULT 0," +
                "category INTEGER DEFAULT 0," +
                "non_ferm INTEGER DEFAULT 0," +

                "color_l REAL DEFAULT 0," +
                "color_srm REAL DEFAULT 0," +
                "color_ebc REAL DEFAULT 0," +
                "moisture REAL DEFAULT 0," +
                "extract REAL DEFAULT 0," +
                "ppg REAL DEFAULT 0," +
                "percent REAL DEFAULT 0," +
                "rest REAL DEFAULT 0," +
                "pantry INTEGER DEFAULT 0," +
                "pantry_date_type INTEGER DEFAULT 1," +
                "pantry_date INTEGER DEFAULT 0)";
        // pantry is filtered as pantry=1 by the load methods when useStorage is true.
        // pantry_date_type defaults to 1 and is turned back into an option through
        // PantryDate.fromId.
        db.execSQL(sql);

        // Catalog of hops. origin holds an Origin id here, while recipe_hop keeps a free text
        // origin string instead.
        db.execSQL("create table IF NOT EXISTS hop " +
                "(_id INTEGER primary key autoincrement, " +
                "_uuid DEFAULT '' UNIQUE ON CONFLICT IGNORE," +

                "_pref INTEGER DEFAULT 0," +
                "name DEFAULT ''," +
                "alfa REAL DEFAULT 0," +
                "origin INTEGER DEFAULT 0," +
                "form INTEGER DEFAULT 0," +
                "type INTEGER DEFAULT 0," +
                "harvest_date INTEGER DEFAULT 0," +
                "rest REAL DEFAULT 0," +
                "pantry INTEGER DEFAULT 0," +
                "pantry_date_type INTEGER DEFAULT 1," +
                "pantry_date INTEGER DEFAULT 0)");

        // Catalog of yeasts. temp_min and temp_max exist only here; the per-recipe yeast table
        // keeps a single temp_trg instead.
        db.execSQL("create table IF NOT EXISTS yeast " +
                "(_id INTEGER primary key autoincrement, " +
                "_uuid DEFAULT '' UNIQUE ON CONFLICT IGNORE," +

                "_pref INTEGER DEFAULT 0," +
                "name DEFAULT ''," +
                "lab DEFAULT ''," +
                "strain DEFAULT ''," +
                "type INTEGER DEFAULT 0," +
                "form INTEGER DEFAULT 0," +
                "attenu REAL DEFAULT 0," +
                "floccul INTEGER DEFAULT 0," +
                "temp_min REAL DEFAULT 0," +
                "temp_max REAL DEFAULT 0," +
                "rest REAL DEFAULT 0," +
                "pantry INTEGER DEFAULT 0," +
                "pantry_date_type INTEGER DEFAULT 1," +
                "pantry_date INTEGER DEFAULT 0)");

        // Catalog of other additions. It has the same pantry and rest columns as the other catalog
        // tables, so the load methods can all filter on pantry=1 the same way.
        db.execSQL("create table IF NOT EXISTS other " +
                "(_id INTEGER primary key autoincrement, " +
                "_uuid DEFAULT '' UNIQUE ON CONFLICT IGNORE," +

                "_pref INTEGER DEFAULT 0," +
                "name DEFAULT ''," +
                "type INTEGER DEFAULT 0," +
                "unit INTEGER DEFAULT 0," +
                "rest REAL DEFAULT 0," +
                "pantry INTEGER DEFAULT 0," +
                "pantry_date_type INTEGER DEFAULT 1," +
                "pantry_date INTEGER DEFAULT 0)");

        // Per-recipe grain rows linked to recipe by id_recipe, with no foreign key. They copy the
        // catalog fields instead of pointing at them, so editing the catalog does not change a
        // saved recipe. _ref_uuid keeps the catalog item's uuid for reference only.
        db.execSQL("create table IF NOT EXISTS recipe_grain " +
                "(_id INTEGER primary key autoincrement, " +
                "id_recipe INTEGER," +
                "_ref_uuid DEFAULT ''," +
                "name DEFAULT ''," +
                "supplier DEFAULT ''," +
                "type INTEGER DEFAULT 0," +
                "category INTEGER DEFAULT 0," +
                "usage INTEGER DEFAULT 0," +

                "non_ferm INTEGER DEFAULT 0," +

                "amount REAL DEFAULT 0," +
                "color_l REAL DEFAULT 0," +
                "color_srm REAL DEFAULT 0," +
                "color_ebc REAL DEFAULT 0," +
                "moisture REAL DEFAULT 0," +
                "extract REAL DEFAULT 0," +
                "ppg REAL DEFAULT 0," +
                "percent REAL DEFAULT 0," +
                "cart INTEGER DEFAULT 0," +
                "cart_amount REAL DEFAULT 0," +
                "note TEXT DEFAULT '')");

        // Per-recipe hop rows. origin is plain text filled from mOriginString. time, temp_hopstand
        // and ibu are stored for each addition.
        db.execSQL("create table IF NOT EXISTS recipe_hop " +
                "(_id INTEGER primary key autoincrement, " +
                "id_recipe INTEGER," +
                "_ref_uuid DEFAULT ''," +
                "name DEFAULT ''," +
                "origin DEFAULT ''," +
                "alfa REAL DEFAULT 0," +
                "amount REAL DEFAULT 0," +
                "ibu REAL DEFAULT 0," +
                "time INTEGER DEFAULT 0," +
                "temp_hopstand REAL DEFAULT 0," +
                "form INTEGER DEFAULT 0," +
                "harvest_date INTEGER DEFAULT 0," +
                "usage INTEGER DEFAULT 0," +
                "bag INTEGER DEFAULT 0," +
                "note TEXT DEFAULT '')");

        // Per-recipe yeast rows. press is declared BOOLEAN, which SQLite stores as a number.
        // saveRecipe writes the mPress value and loadRecipe reads it back with getInt.
        db.execSQL("create table IF NOT EXISTS recipe_yeast " +
                "(_id INTEGER primary key autoincrement, " +
                "id_recipe INTEGER," +
                "_ref_uuid DEFAULT ''," +
                "name DEFAULT ''," +
                "lab DEFAULT ''," +
                "strain DEFAULT ''," +
                "type INTEGER DEFAULT 0," +
                "form INTEGER DEFAULT 0," +
                "attenu REAL DEFAULT 0," +
                "floccul INTEGER DEFAULT 0," +
                "reusing INTEGER DEFAULT 0," +
                "step INTEGER DEFAULT 0," +
                "press BOOLEAN DEFAULT 0," +
                "pressure REAL DEFAULT 0," +
                "amount REAL DEFAULT 0," +
                "unit INTEGER DEFAULT 0," +
                "temp_trg REAL DEFAULT 0," +
                "time INTEGER DEFAULT 0," +
                "date_unit INTEGER DEFAULT 0," +
                "date INTEGER DEFAULT 0," +
                "note TEXT DEFAULT '')");

        // Per-recipe other additions. unit and date_unit hold MeasureUnit and TimeUnit2 ids.
        db.execSQL("create table IF NOT EXISTS recipe_other " +
                "(_id INTEGER primary key autoincrement, " +
                "id_recipe INTEGER," +
                "_ref_uuid DEFAULT ''," +
                "name DEFAULT ''," +
                "type INTEGER DEFAULT 0," +
                "usage INTEGER DEFAULT 0," +
                "amount REAL DEFAULT 0," +
                "unit INTEGER DEFAULT 0," +
                "time INTEGER DEFAULT 0," +
                "date_unit INTEGER DEFAULT 0," +
                "note TEXT DEFAULT '')");

        // Per-recipe mash steps. step holds a MashRest id and type holds a MashStepMethod id.
        // onUpgrade from version 2 or earlier remaps stored step values.
        db.execSQL("create table IF NOT EXISTS recipe_mashig " +
                "(_id INTEGER primary key autoincrement, " +
                "id_recipe INTEGER," +
                "name DEFAULT ''," +
                "step INTEGER DEFAULT 0," +
                "type INTEGER DEFAULT 0," +
                "amount REAL DEFAULT 0," +
                "temp_trg REAL DEFAULT 0," +
                "time INTEGER DEFAULT 0," +
                "ramp_time INTEGER DEFAULT 0," +
                "note TEXT DEFAULT '')");


        // A free-standing list with a done flag and no link to recipes. It is created here and
        // dropped above, but nothing in this class reads or writes it.
        db.execSQL("create table IF NOT EXISTS todo_list " +
                "(_id INTEGER primary key autoincrement, " +
                "name DEFAULT ''," +

                "done INTEGER DEFAULT 0" +
                ")");
        // Timed notes for a recipe. Unlike the other child tables, saveRecipe adds rows here
        // without deleting the old ones first, and updateLog edits a single row by _id.
        db.execSQL("create table IF NOT EXISTS log " +
                "(_id INTEGER primary key autoincrement, " +
                "id_recipe INTEGER," +
                "note DEFAULT ''," +
                "date INTEGER DEFAULT 0," +
                "date_end INTEGER DEFAULT 0" +
                ")");

        // Wrapped in its own try, so an SQLException here is printed and creation of the remaining
        // tables carries on.
        try {
            db.execSQL("create table IF NOT EXISTS water " +
                    "(_id INTEGER primary key autoincrement, " +
                    "_uuid DEFAULT '' UNIQUE ON CONFLICT IGNORE," +
                    "_pref INTEGER DEFAULT 0," +
                    "name DEFAULT ''," +
                    "ca REAL DEFAULT 0," +
                    "mg REAL DEFAULT 0," +
                    "na REAL DEFAULT 0," +
                    "cl REAL DEFAULT 0," +
                    "so REAL DEFAULT 0," +
                    "hco REAL DEFAULT 0," +
                    "ph_t REAL DEFAULT 0," +
                    "pantry INTEGER DEFAULT 0," +
                    "rest REAL DEFAULT 0," +
                    "pantry_date_type INTEGER DEFAULT 1," +
                    "pantry_date INTEGER DEFAULT 0)");

        } catch(SQLException ex) {
            ex.printStackTrace();
        }

        // At most one row per recipe after saveRecipe, which deletes the old row before inserting
        // when water calculation is on. loadRecipeWater maps the plain ion columns such as ca to
        // the *T fields and the _s columns to the *S fields. The _m and _s salt columns likewise
        // map to the *M and *S fields.
        db.execSQL("create table IF NOT EXISTS recipe_water " +
                "(_id INTEGER primary key autoincrement, " +
                "id_recipe INTEGER," +
                "style_id INTEGER DEFAULT 0," +
                "wname_s DEFAULT ''," +
                "wname_t DEFAULT ''," +

                "ca REAL DEFAULT 0," +
                "mg REAL DEFAULT 0," +
                "na REAL DEFAULT 0," +
                "cl REAL DEFAULT 0," +
                "so REAL DEFAULT 0," +
                "hco REAL DEFAULT 0," +

                "ca_s REAL DEFAULT 0," +
                "mg_s REAL DEFAULT 0," +
                "na_s REAL DEFAULT 0," +
                "cl_s REAL DEFAULT 0," +
                "so_s REAL DEFAULT 0," +
                "hco_s REAL DEFAULT 0," +

                "ph_s REAL DEFAULT 0," +
                "ph_t REAL DEFAULT 0," +

                "gyp_m REAL DEFAULT 0," +
                "cacl_m REAL DEFAULT 0," +
                "mgcl_m REAL DEFAULT 0," +
                "mgso4_m REAL DEFAULT 0," +
                "nacl_m REAL DEFAULT 0," +
                "chalk_m REAL DEFAULT 0," +
                "soda_m REAL DEFAULT 0," +
                "lime_m REAL DEFAULT 0," +
                "cacl_m_di INTEGER DEFAULT 0," +

                "gyp_s REAL DEFAULT 0," +
                "cacl_s REAL DEFAULT 0," +
                "mgcl_s REAL DEFAULT 0," +
                "mgso4_s REAL DEFAULT 0," +
                "nacl_s REAL DEFAULT 0," +
                "chalk_s REAL DEFAULT 0," +
                "soda_s REAL DEFAULT 0," +
                "lime_s REAL DEFAULT 0," +
                "cacl_s_di INTEGER DEFAULT 0," +

                "mash_vol REAL DEFAULT 0," +
                "sparge_vol REAL DEFAULT 0," +
                "total_vol REAL DEFAULT 0," +

                "diluted_m INTEGER DEFAULT 0," +
                "diluted_s INTEGER DEFAULT 0," +
                "diluted_m_vol REAL DEFAULT 0," +
                "diluted_s_vol REAL DEFAULT 0," +

                "mash_acid INTEGER DEFAULT 0," +
                "sparge_acid INTEGER DEFAULT 0," +
                "acid_stren_m INTEGER DEFAULT 0," +
                "acid_stren_s INTEGER DEFAULT 0," +
                "acid_vol_m REAL DEFAULT 0," +
                "acid_vol_s REAL DEFAULT 0)");


        // Filled once from water_style.json by loadWaterStyles. Each row holds a minimum and a
        // maximum for six ions, copied from a WaterTargets object.
        db.execSQL("create table IF NOT EXISTS water_style " +
                "(_id INTEGER primary key autoincrement, " +
                "name DEFAULT ''," +

                "ca_min REAL DEFAULT 0," +
                "mg_min REAL DEFAULT 0," +
                "na_min REAL DEFAULT 0," +
                "cl_min REAL DEFAULT 0," +
                "so_min REAL DEFAULT 0," +
                "hco_min REAL DEFAULT 0," +

                "ca_max REAL DEFAULT 0," +
                "mg_max REAL DEFAULT 0," +
                "na_max REAL DEFAULT 0," +
                "cl_max REAL DEFAULT 0," +
                "so_max REAL DEFAULT 0," +
                "hco_max REAL DEFAULT 0" +
                ")");

        // The order matters: indexes need the child tables to exist, and loadWaterStyles needs
        // water_style. createSystemTables then adds syslog and settings, which onUpgrade adds only
        // for databases coming from version 6 or earlier.
        createRecipeIndexes(db);
        loadWaterStyles(db);
        createSystemTables(db);

        created = true;
    }



    /**
     * Overrides the helper's default, which throws on a downgrade. Recording the lower version
     * keeps every existing table and row unchanged, so an older build opens the newer schema as it
     * stands.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db,  int oldVersion, int newVersion) {
        db.setVersion(newVersion);
    }

    /**
     * Uses IF NOT EXISTS, so it is safe to call from both onCreate and the version 2 upgrade. All
     * six statements share one try, so a failure stops the statements after it and is only
     * printed.
     */
    public final void createRecipeIndexes(SQLiteDatabase db) {
        try {
            db.execSQL(" CREATE INDEX IF NOT EXISTS  id_recipe ON recipe_grain (id_recipe )");
            db.execSQL(" CREATE INDEX IF NOT EXISTS  id_recipe ON recipe_hop (id_recipe )");
            db.execSQL(" CREATE INDEX IF NOT EXISTS  id_recipe ON recipe_other (id_recipe )");
            db.execSQL(" CREATE INDEX IF NOT EXISTS  id_recipe ON recipe_mashig (id_recipe )");
            db.execSQL(" CREATE INDEX IF NOT EXISTS  id_recipe ON recipe_yeast (id_recipe )");
            db.execSQL(" CREATE INDEX IF NOT EXISTS  id_recipe ON recipe_water (id_recipe )");
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each table has its own try, so a failure creating syslog does not stop settings from being
     * created. Called from onCreate and from the version 6 upgrade.
     */
    public final void createSystemTables(SQLiteDatabase db) {
        try {
            db.execSQL("create table IF NOT EXISTS syslog " +
                    "(date INTEGER DEFAULT 0," +
                    "name DEFAULT '')");
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        try {
            // _id is UNIQUE ON CONFLICT REPLACE, which is what lets saveSetting use a plain
            // insert: saving id 5 twice leaves one row holding the second value.
            db.execSQL("create table IF NOT EXISTS settings " +
                    "(_id INTEGER UNIQUE ON CONFLICT REPLACE," +
                    "value)");
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each branch tests oldVersion <= n rather than an exact match, so the steps add up. For
     * example, a database at version 3 runs the blocks for 3, 4, 5 and 6 in order, while one at
     * version 6 runs only the last block. Most steps catch and print SQLException, so a column
     * that already exists does not stop the upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if (oldVersion <= 1) {

            try {
                // Existing recipes get num 0 from the DEFAULT clause.
                db.execSQL("ALTER TABLE recipe ADD COLUMN num INTEGER DEFAULT 0");
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }

        if (oldVersion <= 2) {

            try {
                // Rewrites every mash step stored with step id 8 to step id 7 before later code
                // reads them through MashRest.fromId.
                db.execSQL("UPDATE recipe_mashig SET step=7 WHERE step=8");
            } catch (SQLException ex) {
                ex.printStackTrace();
            }

            try {
                // Sets _pref to 1 on every existing row of other, with no WHERE clause.
                db.execSQL("UPDATE other SET _pref=1");
            } catch (SQLException ex) {
                ex.printStackTrace();
            }

            try {
                db.execSQL("ALTER TABLE recipe ADD COLUMN hops_loss REAL DEFAULT 0");
            } catch (SQLException ex) {
                ex.printStackTrace();
            }

            try {
                db.execSQL("ALTER TABLE recipe ADD COLUMN grain_abs REAL DEFAULT 0");
            } catch (SQLException ex) {
                ex.printStackTrace();
            }

            try {
                // Added with no type or default, so existing rows hold NULL in carbon_note and
                // logo until saveRecipe writes them.
                db.execSQL("ALTER TABLE recipe ADD COLUMN carbon_note");
            } catch (SQLException ex) {
                ex.printStackTrace();
            }

            try {
                db.execSQL("ALTER TABLE recipe ADD COLUMN logo");
            } catch (SQLException ex) {
                ex.printStackTrace();
            }

            // Indexes are added here because databases from version 2 or earlier were created
            // without them.
            createRecipeIndexes(db);
        }

        if (oldVersion <= 3) {

            // These ALTER statements run in one try block in order. If one fails, for example
            // because its column already exists, the statements after it in this block do not run,
            // and the exception is only printed.
            try {
                db.execSQL("ALTER TABLE recipe ADD COLUMN fav INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE recipe ADD COLUMN teaser");
                db.execSQL("ALTER TABLE recipe ADD COLUMN water_calc INTEGER DEFAULT 0");

                db.execSQL("ALTER TABLE grain ADD COLUMN category INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE recipe_grain ADD COLUMN category INTEGER DEFAULT 0");

                db.execSQL("ALTER TABLE recipe_grain ADD COLUMN usage INTEGER DEFAULT 0");


                db.execSQL("ALTER TABLE recipe ADD COLUMN ca REAL DEFAULT 0");
                db.execSQL("ALTER TABLE recipe ADD COLUMN mg REAL DEFAULT 0");
                db.execSQL("ALTER TABLE recipe ADD COLUMN na REAL DEFAULT 0");
                db.execSQL("ALTER TABLE recipe ADD COLUMN cl REAL DEFAULT 0");
                db.execSQL("ALTER TABLE recipe ADD COLUMN so REAL DEFAULT 0");
                db.execSQL("ALTER TABLE recipe ADD COLUMN hco REAL DEFAULT 0");

                db.execSQL("ALTER TABLE recipe ADD COLUMN ca_s REAL DEFAULT 0");
                db.execSQL("ALTER TABLE recipe ADD COLUMN mg_s REAL DEFAULT 0");
                db.execSQL("ALTER TABLE recipe ADD COLUMN na_s REAL DEFAULT 0");
                db.execSQL("ALTER TABLE recipe ADD COLUMN cl_s REAL DEFAULT 0");
                db.execSQL("ALTER TABLE recipe ADD COLUMN so_s REAL DEFAULT 0");
                db.execSQL("ALTER TABLE recipe ADD COLUMN hco_s REAL DEFAULT 0");

                db.execSQL("ALTER TABLE recipe ADD COLUMN ph_s REAL DEFAULT 0");
                db.execSQL("ALTER TABLE recipe ADD COLUMN ph_t REAL DEFAULT 0");

            } catch (SQLException ex) {
                ex.printStackTrace();
            }

            // Same definition as in onCreate, with IF NOT EXISTS, so this is skipped if the table
            // is already there.
            try {
                db.execSQL("create table IF NOT EXISTS water " +
                        "(_id INTEGER primary key autoincrement, " +
                        "_uuid DEFAULT '' UNIQUE ON CONFLICT IGNORE," +
                        "_pref INTEGER DEFAULT 0," +
                        "name DEFAULT ''," +
                        "ca REAL DEFAULT 0," +
                        "mg REAL DEFAULT 0," +
                        "na REAL DEFAULT 0," +
                        "cl REAL DEFAULT 0," +
                        "so REAL DEFAULT 0," +
                        "hco REAL DEFAULT 0," +
                        "ph_t REAL DEFAULT 0," +
                        "pantry INTEGER DEFAULT 0," +
                        "rest REAL DEFAULT 0," +
                        "pantry_date_type INTEGER DEFAULT 1," +
                        "pantry_date INTEGER DEFAULT 0)");

            } catch(SQLException ex) {
                ex.printStackTrace();
            }

            // Not wrapped in a try. An SQLException here leaves onUpgrade, the helper's
            // transaction rolls back, and the stored version stays unchanged.
            db.execSQL("create table IF NOT EXISTS recipe_water " +
                    "(_id INTEGER primary key autoincrement, " +
                    "id_recipe INTEGER," +
                    "style_id INTEGER DEFAULT 0," +
                    "wname_s DEFAULT ''," +
                    "wname_t DEFAULT ''," +

                    "ca REAL DEFAULT 0," +
                    "mg REAL DEFAULT 0," +
                    "na REAL DEFAULT 0," +
                    "cl REAL DEFAULT 0," +
                    "so REAL DEFAULT 0," +
                    "hco REAL DEFAULT 0," +

                    "ca_s REAL DEFAULT 0," +
                    "mg_s REAL DEFAULT 0," +
                    "na_s REAL DEFAULT 0," +
                    "cl_s REAL DEFAULT 0," +
                    "so_s REAL DEFAULT 0," +
                    "hco_s REAL DEFAULT 0," +

                    "ph_s REAL DEFAULT 0," +
                    "ph_t REAL DEFAULT 0," +

                    "gyp_m REAL DEFAULT 0," +
                    "cacl_m REAL DEFAULT 0," +
                    "mgcl_m REAL DEFAULT 0," +
                    "mgso4_m REAL DEFAULT 0," +
                    "nacl_m REAL DEFAULT 0," +
                    "chalk_m REAL DEFAULT 0," +
                    "soda_m REAL DEFAULT 0," +
                    "lime_m REAL DEFAULT 0," +
                    "cacl_m_di INTEGER DEFAULT 0," +

                    "gyp_s REAL DEFAULT 0," +
                    "cacl_s REAL DEFAULT 0," +
                    "mgcl_s REAL DEFAULT 0," +
                    "mgso4_s REAL DEFAULT 0," +
                    "nacl_s REAL DEFAULT 0," +
                    "chalk_s REAL DEFAULT 0," +
                    "soda_s REAL DEFAULT 0," +
                    "lime_s REAL DEFAULT 0," +
                    "cacl_s_di INTEGER DEFAULT 0," +

                    "mash_vol REAL DEFAULT 0," +
                    "sparge_vol REAL DEFAULT 0," +
                    "total_vol REAL DEFAULT 0," +

                    "diluted_m INTEGER DEFAULT 0," +
                    "diluted_s INTEGER DEFAULT 0," +
                    "diluted_m_vol REAL DEFAULT 0," +
                    "diluted_s_vol REAL DEFAULT 0," +

                    "mash_acid INTEGER DEFAULT 0," +
                    "sparge_acid INTEGER DEFAULT 0," +
                    "acid_stren_m INTEGER DEFAULT 0," +
                    "acid_stren_s INTEGER DEFAULT 0," +
                    "acid_vol_m REAL DEFAULT 0," +
                    "acid_vol_s REAL DEFAULT 0)");


            db.execSQL("create table IF NOT EXISTS water_style " +
                    "(_id INTEGER primary key autoincrement, " +
                    "name DEFAULT ''," +

                    "ca_min REAL DEFAULT 0," +
                    "mg_min REAL DEFAULT 0," +
                    "na_min REAL DEFAULT 0," +
                    "cl_min REAL DEFAULT 0," +
                    "so_min REAL DEFAULT 0," +
                    "hco_min REAL DEFAULT 0," +

                    "ca_max REAL DEFAULT 0," +
                    "mg_max REAL DEFAULT 0," +
                    "na_max REAL DEFAULT 0," +
                    "cl_max REAL DEFAULT 0," +
                    "so_max REAL DEFAULT 0," +
                    "hco_max REAL DEFAULT 0" +
                    ")");

            // Seeds the styles only on this upgrade path and in onCreate. Calling it again would
            // insert every style a second time, because water_style has no unique column.
            loadWaterStyles(db);

        }

        if (oldVersion <= 4) {


            try {

                // This try block stops at the first failing statement, so a recipe_hop that
                // already has temp_hopstand would also skip adding ibu, style_guide, tags and
                // _uuid.
                db.execSQL("ALTER TABLE recipe_hop ADD COLUMN temp_hopstand REAL DEFAULT 0");
                db.execSQL("ALTER TABLE recipe_hop ADD COLUMN ibu REAL DEFAULT 0");

                db.execSQL("ALTER TABLE recipe ADD COLUMN style_guide INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE recipe ADD COLUMN tags");

                // SQLite's ALTER TABLE cannot add a UNIQUE column, so this _uuid has no uniqueness
                // rule or default. Existing recipes hold NULL here until saved with a uuid.
                db.execSQL("ALTER TABLE recipe ADD COLUMN _uuid");

            } catch (SQLException ex) {
                ex.printStackTrace();
            }

        }


        if (oldVersion <= 5) {
            try {

                // As in the version 4 block, any failure here skips the rest of the ALTER and
                // CREATE INDEX statements that follow in this try.
                db.execSQL("ALTER TABLE log ADD COLUMN date_end INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE grain ADD COLUMN _uuid");
                db.execSQL("ALTER TABLE hop ADD COLUMN _uuid");
                db.execSQL("ALTER TABLE other ADD COLUMN _uuid");
                db.execSQL("ALTER TABLE yeast ADD COLUMN _uuid");
                db.execSQL("ALTER TABLE water ADD COLUMN _uuid");

                db.execSQL("ALTER TABLE recipe_grain ADD COLUMN _ref_uuid");
                db.execSQL("ALTER TABLE recipe_hop ADD COLUMN _ref_uuid");
                db.execSQL("ALTER TABLE recipe_other ADD COLUMN _ref_uuid");
                db.execSQL("ALTER TABLE recipe_yeast ADD COLUMN _ref_uuid");

                // IF NOT EXISTS compares the index name _uuid across the whole schema, not per
                // table.
                db.execSQL(" CREATE INDEX IF NOT EXISTS  _uuid ON grain (_uuid )");
                db.execSQL(" CREATE INDEX IF NOT EXISTS  _uuid ON hop (_uuid )");
                db.execSQL(" CREATE INDEX IF NOT EXISTS  _uuid ON yeast (_uuid )");
                db.execSQL(" CREATE INDEX IF NOT EXISTS  _uuid ON other (_uuid )");
                db.execSQL(" CREATE INDEX IF NOT EXISTS  _uuid ON water (_uuid )");

            } catch (SQLException ex) {
                ex.printStackTrace();
            }

        }

        // Gives every existing catalog row a uuid built from its row id, for example _id 12
        // becomes 'a-12', so rows that only got a NULL _uuid from the version 5 ALTER become
        // distinct and non-empty. These updates have no try, so a failure rolls back the whole
        // upgrade.
        if (oldVersion <= 6) {
            db.execSQL("UPDATE grain SET _uuid='a-'||_id");
            db.execSQL("UPDATE hop SET _uuid='a-'||_id");
            db.execSQL("UPDATE other SET _uuid='a-'||_id");
            db.execSQL("UPDATE yeast SET _uuid='a-'||_id");
            db.execSQL("UPDATE water SET _uuid='a-'||_id");

            // Databases older than version 7 were created without syslog and settings, so they are
            // added here.
            createSystemTables(db);
        }

    }

    /**
     * Reads the asset as UTF-8 JSON, expecting a top-level array of objects. Each object is bound
     * by Gson to WaterTargets, turned into a row by waterStyleValues, and inserted into
     * water_style. Assigning this.db lets calls made during onCreate or onUpgrade use the database
     * that is still being built.
     */
    public void loadWaterStyles(SQLiteDatabase db) {
        this.db = db;

        Gson gson = new Gson();
        InputStream is = null;
        try {
            is = MyApp.appContext.getAssets().open("water_style.json");
        } catch (IOException e) {
            e.printStackTrace();
        }

        JsonReader reader = null;
        try {
            reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {

            // gson.fromJson with the reader consumes one whole object per call, so each array
            // element yields exactly one insert.
            reader.beginArray();
            while (reader.hasNext()) {
                switch (reader.peek()) {
                    case BEGIN_OBJECT:
                        WaterTargets style = gson.fromJson(reader, WaterTargets.class);
                        ContentValues cv = waterStyleValues(style);
                        // The insert result is ignored. A row that fails to insert leaves no trace
                        // beyond the framework's own log.
                        db.insert("water_style", null, cv);

                        break;
                    case END_OBJECT:
                        reader.endObject();
                        break;

                }
            }

            is.close();

        } catch (IOException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Writes the recipe row, then replaces its grain, hop, yeast, mash and other rows with the
     * lists given, adds the log notes, and rewrites the water row when water calculation is on.
     * Returns -999 when a new recipe is refused because of a pending sync, and -1 when the recipe
     * insert fails. Otherwise it returns the result of the last child insert, or 1 when all child
     * lists are empty. It sets recipe.recipeId for new recipes and clears recipe.modified.
     */
    public long saveRecipe(Recipe recipe, List<Malt> grains,
                           List<Hop> hops, List<MashStep> mash, List<Adjunct> others,
                           List<Yeast> yeasts, List<TimedNote> logs) {

        ContentValues cv = new ContentValues();

        // logo is put only when the recipe is marked modified. An update without it keeps the logo
        // already stored, and a new insert without it leaves the column NULL.
        if (recipe.modified) {
            cv.put("logo", recipe.data.logo);
        }

        // _uuid is always put, so the uuid lookup below and any later updateByUuid can find this
        // row.
        cv.put("_uuid", recipe.uuid);

        cv.put("name", recipe.data.name);
        cv.put("teaser", recipe.data.teaser);
        cv.put("tags", recipe.data.tags);

        cv.put("fav", recipe.data.fav);
        cv.put("num", recipe.data.num);

        cv.put("brewer", recipe.data.brewer);
        cv.put("date", recipe.data.date);

        cv.put("date_ins", recipe.data.dateCreate);
        cv.put("date_upd", recipe.data.dateUpdate);

        // Enum-like options are stored by getId and read back elsewhere through the matching
        // fromId.
        cv.put("cat", recipe.category.getId());

        cv.put("unit", recipe.data.unit.getId());
        cv.put("note", recipe.data.notes);

        cv.put("taste_note", recipe.data.tasteNote);
        cv.put("taste_rating", recipe.data.tasteRating);

        cv.put("style_guide", recipe.data.styleGuide.getId());
        cv.put("style_id", recipe.data.styleID);
        cv.put("style_name", recipe.data.styleName);

        // The column gydromod holds recipe.data.thickness; the column name and the field name
        // differ.
        cv.put("gydromod", recipe.data.thickness);
        cv.put("grain_abs", recipe.data.grainAbsorb);
        cv.put("og_preboil", recipe.data.OG_pre);
        cv.put("og", recipe.data.OG);
        cv.put("fg", recipe.data.FG);
        cv.put("color_srm", recipe.data.colorSRM);
        cv.put("ibu", recipe.data.IBU);
        cv.put("ABV", recipe.data.ABV);
        cv.put("tg_pitch_rate", recipe.data.targetPitchRate);
        cv.put("carbon", recipe.data.carbonVol);
        cv.put("carbon_type", recipe.data.carbonType.getId());
        cv.put("carbon_note", recipe.data.carbonNote);

        cv.put("method", recipe.data.method.getId());
        cv.put("target_volume", recipe.data.targetVolume.getId());
        cv.put("volume", recipe.data.bathVol);
        cv.put("pre_boil_volume", recipe.data.bathPreBoilVol);
        cv.put("time", recipe.data.boilTime);
        cv.put("boiloff", recipe.data.boilOff);
        cv.put("ferm_volume", recipe.data.fermenterVol);
        cv.put("bottl_volume", recipe.data.bottlingVol);
        cv.put("kettle_loss", recipe.data.kettleLoss);
        cv.put("ferm_loss", recipe.data.fermenterLoss);
        cv.put("effect", recipe.data.effect);

        cv.put("og_preboil_act", recipe.data.OG_pre_act);
        cv.put("og_act", recipe.data.OG_act);
        cv.put("fg_act", recipe.data.FG_act);
        cv.put("volume_act", recipe.data.bathVol_act);
        cv.put("pre_boil_volume_act", recipe.data.bathPreBoilVol_act);
        cv.put("time_act", recipe.data.boilTime_act);
        cv.put("boiloff_act", recipe.data.boilOff_act);
        cv.put("ferm_volume_act", recipe.data.fermenterVol_act);
        cv.put("bottl_volume_act", recipe.data.bottlingVol_act);
        cv.put("kettle_loss_act", recipe.data.kettleLoss_act);
        cv.put("ferm_loss_act", recipe.data.fermenterLoss_act);
        cv.put("effect_act", recipe.data.effect_act);

        // Saved as 1 or 0 because SQLite has no boolean type. loadRecipe's caller decides whether
        // to use the water row based on this flag.
        cv.put("water_calc", recipe.waterCalc ? 1 : 0);

        long success;
        // recipeId 0 marks a recipe that has never been stored, or whose row id is not known yet.
        if (recipe.recipeId == 0) {
            // Refuses to create a new recipe, and writes nothing, when MyApp reports a pending
            // sync and purchaseHelper.hasRecipes() is true. The caller must treat -999 as "not
            // saved".
            if (MyApp.hasPendingSync && MyApp.purchaseHelper.hasRecipes()) {
                return -999;
            }

            // A recipe with a uuid may already exist, for example when it was brought in with a
            // uuid but no local id. Looking it up first avoids an insert that the UNIQUE ON
            // CONFLICT IGNORE rule on _uuid would drop.
            if (recipe.uuid != null && !recipe.uuid.isEmpty()) {
                success = -1;

                // Limit "1" returns at most one matching row. If none matches, success stays -1
                // and the code falls through to an insert.
                Cursor checkCursor = db.query("recipe", new String[]{"_id"}, "_uuid=?", new String[]{recipe.uuid}, null, null, null, "1");
                try {
                    while (checkCursor.moveToNext()) {
                        success = checkCursor.getInt(
                                checkCursor.getColumnIndex("_id"));
                    }

                    // On a match, the found _id becomes the recipe's id and is written back
                    // unchanged. db.update then returns the number of rows changed, normally 1,
                    // which keeps success above 0 and skips the insert.
                    if (success > 0) {
                        recipe.recipeId = (int) success;
                        cv.put("_id", recipe.recipeId);

                        // Updates by uuid rather than by _id; both refer to the same row here.
                        success = db.update("recipe", cv, "_uuid=?", new String[]{recipe.uuid});
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    checkCursor.close();
                }
            } else {
                success = -1;
            }

            // Also covers an update that changed 0 rows and a lookup that threw, since success
            // stays at or below 0 in those cases.
            if(success <= 0) {
                success = db.insert("recipe", null, cv);
                // Stops before any child rows are touched, so a failed insert leaves the child
                // tables as they were.
                if (success == -1) {
                    return -1;
                }
                recipe.recipeId = (int) success;
            }
        } else {
            // The update result is not checked. An id with no row changes nothing, and the child
            // rows below are still rewritten for that id.
            db.update("recipe", cv, "_id=?", new String[]{Integer.toString(recipe.recipeId)});
        }

        // Child rows are replaced rather than merged. Every existing row for this recipe is
        // deleted, then the lists below are inserted in their current order, so their _id values
        // change on every save.
        db.delete("recipe_grain", "id_recipe = ?",new String[]{Integer.toString(recipe.recipeId)});
        db.delete("recipe_hop", "id_recipe = ?",new String[]{Integer.toString(recipe.recipeId)});
        db.delete("recipe_yeast", "id_recipe = ?",new String[]{Integer.toString(recipe.recipeId)});
        db.delete("recipe_other", "id_recipe = ?",new String[]{Integer.toString(recipe.recipeId)});
        db.delete("recipe_mashig", "id_recipe = ?",new String[]{Integer.toString(recipe.recipeId)});

        // Becomes the return value if every list is empty. Otherwise each insert overwrites it, so
        // only the last child insert decides what is returned.
        success = 1;

        // Copies the full grain data into recipe_grain; mAmount and mPercent exist only on the
        // recipe row, not on the catalog grain.
        for(Malt malt : grains) {
            ContentValues cv1 = new ContentValues();
            cv1.put("id_recipe", recipe.recipeId);
            cv1.put("_ref_uuid", malt.mUUID);

            cv1.put("name", malt.mName);
            cv1.put("supplier", malt.mSupplier);
            cv1.put("type", malt.mType.getId());
            cv1.put("category", malt.mCat.getId());
            cv1.put("usage", malt.mUsage.getId());

            cv1.put("non_ferm", malt.mNonFerment ? 1 : 0);


            cv1.put("color_l", malt.mColorL);
            cv1.put("color_ebc", malt.mColorEBC);
            cv1.put("color_srm", malt.mColorSRM);
            cv1.put("extract", malt.mExtract);
            cv1.put("ppg", malt.mPPG);
            cv1.put("moisture", malt.mMoisture);
            cv1.put("amount", malt.mAmount);
            cv1.put("percent", malt.mPercent);
            cv1.put("note", malt.mNote);
            success = db.insert("recipe_grain", null, cv1);
        }

        // hop.mOriginString is stored as text, so the recipe keeps the origin label even if the
        // catalog entry changes.
        for(Hop hop : hops) {
            ContentValues cv1 = new ContentValues();
            cv1.put("id_recipe", recipe.recipeId);
            cv1.put("_ref_uuid", hop.mUUID);
            cv1.put("name", hop.mName);
            cv1.put("origin", hop.mOriginString);
            cv1.put("alfa", hop.mAlfa);
            cv1.put("form", hop.mForm.getId());
            cv1.put("usage", hop.mUsage.getId());
            cv1.put("bag", hop.mBag);
            cv1.put("time", hop.mTime);
            cv1.put("temp_hopstand", hop.mHSt);
            cv1.put("amount", hop.mAmount);
            cv1.put("ibu", hop.mIBU);
            cv1.put("harvest_date", hop.mHarvestDate);
            cv1.put("note", hop.mNote);
            success = db.insert("recipe_hop", null, cv1);
        }

        // mPress, mNumReusing and mLogDate are stored only on the recipe copy of a yeast.
        for(Yeast yeast : yeasts) {
            ContentValues cv1 = new ContentValues();
            cv1.put("id_recipe", recipe.recipeId);
            cv1.put("_ref_uuid", yeast.mUUID);
            cv1.put("name", yeast.mName);
            cv1.put("lab", yeast.mLab);
            cv1.put("strain", yeast.mStrain);
            cv1.put("type", yeast.mType.getId());
            cv1.put("form", yeast.mForm.getId());
            cv1.put("step", yeast.mStep.getId());
            cv1.put("press", yeast.mPress);
            cv1.put("pressure", yeast.mPressure);
            cv1.put("reusing", yeast.mNumReusing);

            cv1.put("attenu", yeast.mAttenu);
            cv1.put("floccul", yeast.mFloc.getId());
            cv1.put("temp_trg", yeast.mTemp);
            cv1.put("time", yeast.mTime);
            cv1.put("date_unit", yeast.mTimeUnit.getId());
            cv1.put("amount", yeast.mAmount);
            cv1.put("unit", yeast.mUnit.getId());
            cv1.put("note", yeast.mNote);
            cv1.put("date", yeast.mLogDate);
            success = db.insert("recipe_yeast", null, cv1);


        }

        // Mash steps have no _ref_uuid because they are not taken from a catalog table.
        for(MashStep step : mash) {
            ContentValues cv1 = new ContentValues();
            cv1.put("id_recipe", recipe.recipeId);
            cv1.put("name", step.mName);
            cv1.put("step", step.mStep.getId());
            cv1.put("type", step.mType.getId());
            cv1.put("temp_trg", step.mTemp);

            cv1.put("time", step.mTime);
            cv1.put("ramp_time", step.mRampTime);
            cv1.put("amount", step.mAmount);
            cv1.put("note", step.mNote);
            success = db.insert("recipe_mashig", null, cv1);
        }

        // unit and date_unit are stored as MeasureUnit and TimeUnit2 ids for loadRecipe to turn
        // back into options.
        for(Adjunct item : others) {
            ContentValues cv1 = new ContentValues();
            cv1.put("id_recipe", recipe.recipeId);
            cv1.put("_ref_uuid", item.mUUID);
            cv1.put("name", item.mName);
            cv1.put("type", item.mType.getId());

            cv1.put("usage", item.mUsage.getId());
            cv1.put("unit", item.mUnit.getId());
            cv1.put("date_unit", item.mTimeUnit.getId());
            cv1.put("time", item.mTime);
            cv1.put("amount", item.mAmount);
            cv1.put("note", item.mNote);
            success = db.insert("recipe_other", null, cv1);
        }

        // logs may be null, in which case no notes are written. Existing log rows are not deleted
        // first, so each note passed here becomes a new row with a new _id.
        if(logs != null) {
            for(TimedNote item : logs) {
                ContentValues cv1 = new ContentValues();
                cv1.put("id_recipe", recipe.recipeId);
                cv1.put("date", item.mLogDateTime);
                cv1.put("date_end", item.mDateEnd);
                cv1.put("note", item.mNote);
                success = db.insert("log", null, cv1);
            }
        }

        // The water row is deleted and rewritten only when waterCalc is on. With it off, any
        // stored recipe_water row is left in place. The insert result does not change the returned
        // success.
        if (recipe.waterCalc) {
            db.delete("recipe_water", "id_recipe = ?", new String[]{Integer.toString(recipe.recipeId)});
            ContentValues cv1 = new ContentValues();
            cv1.put("id_recipe", recipe.recipeId);
            cv1.put("style_id", recipe.waterProfile.styleID);

            cv1.put("wname_s", recipe.waterProfile.nameS);
            cv1.put("wname_t", recipe.waterProfile.nameT);

            cv1.put("mash_vol", recipe.waterProfile.mashV);
            cv1.put("sparge_vol", recipe.waterProfile.spargeV);
            cv1.put("total_vol", recipe.waterProfile.totalV);

            cv1.put("diluted_m", recipe.waterProfile.dilutedM.getId());
            cv1.put("diluted_s", recipe.waterProfile.dilutedS.getId());
            cv1.put("diluted_m_vol", recipe.waterProfile.dilutedPercM);
            cv1.put("diluted_s_vol", recipe.waterProfile.dilutedPercS);

            cv1.put("mash_acid", recipe.waterProfile.acidM.getId());
            cv1.put("acid_vol_m", recipe.waterProfile.acidAmoM);
            cv1.put("acid_stren_m", recipe.waterProfile.acidStrenM);

            cv1.put("sparge_acid", recipe.waterProfile.acidS.getId());
            cv1.put("acid_vol_s", recipe.waterProfile.acidAmoS);
            cv1.put("acid_stren_s", recipe.waterProfile.acidStrenS);

            cv1.put("ph_s", recipe.waterProfile.phS);
            cv1.put("ph_t", recipe.waterProfile.phT);

            cv1.put("ca", recipe.waterProfile.CaT);
            cv1.put("mg", recipe.waterProfile.MgT);
            cv1.put("na", recipe.waterProfile.NaT);
            cv1.put("cl", recipe.waterProfile.ClT);
            cv1.put("so", recipe.waterProfile.SO4T);
            cv1.put("hco", recipe.waterProfile.HCO3T);

            cv1.put("ca_s", recipe.waterProfile.CaS);
            cv1.put("mg_s", recipe.waterProfile.MgS);
            cv1.put("na_s", recipe.waterProfile.NaS);
            cv1.put("cl_s", recipe.waterProfile.ClS);
            cv1.put("so_s", recipe.waterProfile.SO4S);
            cv1.put("hco_s", recipe.waterProfile.HCO3S);

            cv1.put("gyp_m", recipe.waterProfile.GypM);
            cv1.put("cacl_m", recipe.waterProfile.CaClM);
            cv1.put("mgcl_m", recipe.waterProfile.MgClM);
            cv1.put("mgso4_m", recipe.waterProfile.MgSO4M);
            cv1.put("nacl_m", recipe.waterProfile.NaClM);
            cv1.put("soda_m", recipe.waterProfile.SodaM);
            cv1.put("chalk_m", recipe.waterProfile.ChalkM);
            cv1.put("lime_m", recipe.waterProfile.LimeM);
            cv1.put("cacl_m_di", recipe.waterProfile.CaClM_di);

            cv1.put("gyp_s", recipe.waterProfile.GypS);
            cv1.put("cacl_s", recipe.waterProfile.CaClS);
            cv1.put("mgcl_s", recipe.waterProfile.MgClS);
            cv1.put("mgso4_s", recipe.waterProfile.MgSO4S);
            cv1.put("nacl_s", recipe.waterProfile.NaClS);
            cv1.put("soda_s", recipe.waterProfile.SodaS);
            cv1.put("chalk_s", recipe.waterProfile.ChalkS);
            cv1.put("lime_s", recipe.waterProfile.LimeS);
            cv1.put("cacl_s_di", recipe.waterProfile.CaClS_di);

            db.insert("recipe_water", null, cv1);
        }

        // Cleared only after all writes, including the early returns above leaving it set, so a
        // refused or failed save keeps the recipe marked modified.
        recipe.modified = false;
        return success;
    }

    /**
     * Relies on the settings table's ON CONFLICT REPLACE on _id, so a plain insert acts as an
     * upsert.
     */
    public void saveSetting(int id, String value) {
        ContentValues cv = new ContentValues();
        cv.put("_id", id);
        cv.put("value", value);
        db.insert("settings", null, cv);
    }

    /**
     * Returns null when no row has this id. If more than one row were returned, the loop would
     * keep the last value, but the REPLACE rule keeps only one row per id.
     */
    public String getSetting(int id) {
        Cursor cursor = db.query("settings",
                null, "_id=?", new String[]{Integer.toString(id)}, null, null, null, null);
        String value = null;
        while (cursor.moveToNext()) {
            value = cursor.getString(cursor.getColumnIndex("value"));
        }
        return value;
    }


    /**
     * Appends to the lists passed in without clearing them, so callers should pass empty lists to
     * avoid duplicates. Child rows come back in the database's own order, apart from log rows,
     * which are sorted by date. It fills waterProfile last, through loadRecipeWater.
     */
    public void loadRecipe(int recipe_id, List<Malt> grains,
                             List<Hop> hops, List<MashStep> mash, List<Adjunct> others,
                             List<Yeast> yeasts, List<TimedNote> logs, Recipe.WaterProfile waterProfile) {


        // A recipe id of 0 has never been saved, so every list and the water profile are left
        // untouched.
        if (recipe_id == 0) {
            return;
        }

       // Columns are looked up by name on every row. Any column name here must match the CREATE
       // and ALTER statements above, or getColumnIndex fails.
       Cursor cursor = db.query("recipe_grain",
                null, "id_recipe=?", new String[]{String.valueOf(recipe_id)}, null, null, null, null);

        while (cursor.moveToNext()) {
            Malt m = new Malt();
            m.mID = cursor.getInt(
                    cursor.getColumnIndex("_id"));

            m.mUUID = cursor.getString(
                    cursor.getColumnIndex("_ref_uuid"));

            m.mName = cursor.getString(
                    cursor.getColumnIndex("name"));

            m.mSupplier = cursor.getString(
                    cursor.getColumnIndex("supplier"));
            // Stored ids are turned back into options through fromId, the reverse of the getId
            // calls in saveRecipe.
            m.mType = GrainType.fromId(cursor.getInt(
                    cursor.getColumnIndex("type")));

            m.mCat = GrainCategory.fromId(cursor.getInt(
                    cursor.getColumnIndex("category")));

            m.mUsage = GrainUsage.fromId(cursor.getInt(
                    cursor.getColumnIndex("usage")));

            m.mNonFerment = cursor.getInt(
                    cursor.getColumnIndex("non_ferm")) != 0;

            m.mAmount = cursor.getDouble(
                    cursor.getColumnIndex("amount"));

            m.mMoisture = cursor.getDouble(
                    cursor.getColumnIndex("moisture"));

            m.mExtract = cursor.getDouble(
                    cursor.getColumnIndex("extract"));
            m.mPPG = cursor.getDouble(
                    cursor.getColumnIndex("ppg"));

            m.mPercent = cursor.getDouble(
                    cursor.getColumnIndex("percent"));
            m.mColorL = cursor.getDouble(
                    cursor.getColumnIndex("color_l"));

            m.mColorEBC = cursor.getDouble(
                    cursor.getColumnIndex("color_ebc"));

            m.mColorSRM = cursor.getDouble(
                    cursor.getColumnIndex("color_srm"));

            m.mNote = cursor.getString(
                    cursor.getColumnIndex("note"));
            // m.mID is the child row's own _id, which saveRecipe changes on every save, not the
            // catalog grain's id.
            grains.add(m);
        }
        cursor.close();

         cursor = db.query("recipe_hop",
                null, "id_recipe=?", new String[]{String.valueOf(recipe_id)}, null, null, null, null);

        while (cursor.moveToNext()) {
            Hop hop = new Hop();

            hop.mID = cursor.getInt(
                    cursor.getColumnIndex("_id"));

            hop.mUUID = cursor.getString(
                    cursor.getColumnIndex("_ref_uuid"));

            hop.mName = cursor.getString(
                    cursor.getColumnIndex("name"));

            hop.mOriginString = cursor.getString(
                    cursor.getColumnIndex("origin"));

            hop.mAlfa = cursor.getDouble(
                    cursor.getColumnIndex("alfa"));
            hop.mForm = HopForm.fromId(cursor.getInt(
                    cursor.getColumnIndex("form")));

            hop.mUsage = HopUsage.fromId(cursor.getInt(
                    cursor.getColumnIndex("usage")));
            hop.mBag = cursor.getInt(
                    cursor.getColumnIndex("bag"));

            hop.mTime = cursor.getDouble(
                    cursor.getColumnIndex("time"));
            hop.mHSt = cursor.getDouble(
                    cursor.getColumnIndex("temp_hopstand"));

            hop.mAmount = cursor.getDouble(
                    cursor.getColumnIndex("amount"));

            hop.mIBU = cursor.getDouble(
                    cursor.getColumnIndex("ibu"));

            hop.mHarvestDate = cursor.getLong(
                    cursor.getColumnIndex("harvest_date"));

            hop.mNote = cursor.getString(
                    cursor.getColumnIndex("note"));
            hops.add(hop);
        }
        cursor.close();

        cursor = db.query("recipe_yeast",
                null, "id_recipe=?", new String[]{String.valueOf(recipe_id)}, null, null, null, null);

        while (cursor.moveToNext()) {
            Yeast y = new Yeast();
            y.mUUID = cursor.getString(
                    cursor.getColumnIndex("_ref_uuid"));
            y.mID = cursor.getInt(
                    cursor.getColumnIndex("_id"));
            y.mName = cursor.getString(
                    cursor.getColumnIndex("name"));
            y.mLab = cursor.getString(
                    cursor.getColumnIndex("lab"));
            y.mStrain = cursor.getString(
                    cursor.getColumnIndex("strain"));
            y.mType = YeastType.fromId(cursor.getInt(
                    cursor.getColumnIndex("type")));
            y.mForm = YeastForm.fromId(cursor.getInt(
                    cursor.getColumnIndex("form")));
            y.mStep = YeastStep.fromId(cursor.getInt(
                    cursor.getColumnIndex("step")));
            y.mFloc = Flocculation.fromId(cursor.getInt(
                    cursor.getColumnIndex("floccul")));

            y.mNumReusing = cursor.getInt(
                    cursor.getColumnIndex("reusing"));
            y.mLogDate = cursor.getLong(
                    cursor.getColumnIndex("date"));

            y.mPress = cursor.getInt(
                    cursor.getColumnIndex("press"));
            y.mPressure = cursor.getDouble(
                    cursor.getColumnIndex("pressure"));
            y.mAttenu = cursor.getDouble(
                    cursor.getColumnIndex("attenu"));
            y.mAmount = cursor.getDouble(
                    cursor.getColumnIndex("amount"));
            y.mUnit = MeasureUnit.fromId(cursor.getInt(
                    cursor.getColumnIndex("unit")));
            y.mTemp = cursor.getDouble(
                    cursor.getColumnIndex("temp_trg"));
            y.mTime = cursor.getDouble(
                    cursor.getColumnIndex("time"));
            y.mTimeUnit = TimeUnit2.fromId(cursor.getInt(
                    cursor.getColumnIndex("date_unit")));
            y.mNote = cursor.getString(
                    cursor.getColumnIndex("note"));
            yeasts.add(y);
        }
        cursor.close();

        cursor = db.query("recipe_mashig",
                null, "id_recipe=?", new String[]{String.valueOf(recipe_id)}, null, null, null, null);

        while (cursor.moveToNext()) {
            MashStep mstep = new MashStep();
            mstep.mID = cursor.getInt(
                    cursor.getColumnIndex("_id"));

            mstep.mName = cursor.getString(
                    cursor.getColumnIndex("name"));

            mstep.mTemp = cursor.getDouble(
                    cursor.getColumnIndex("temp_trg"));

            mstep.mStep = MashRest.fromId(cursor.getInt(
                    cursor.getColumnIndex("step")));

            mstep.mType = MashStepMethod.fromId(cursor.getInt(
                    cursor.getColumnIndex("type")));

            mstep.mTime = cursor.getInt(
                    cursor.getColumnIndex("time"));

            mstep.mRampTime = cursor.getInt(
                    cursor.getColumnIndex("ramp_time"));

            mstep.mAmount = cursor.getDouble(
                    cursor.getColumnIndex("amount"));

            mstep.mNote = cursor.getString(
                    cursor.getColumnIndex("note"));

            mash.add(mstep);
        }
        cursor.close();

        cursor = db.query("recipe_other",
                null, "id_recipe=?", new String[]{String.valueOf(recipe_id)}, null, null, null, null);

        while (cursor.moveToNext()) {
            Adjunct adjunct = new Adjunct();

            adjunct.mID = cursor.getInt(
                    cursor.getColumnIndex("_id"));

            adjunct.mUUID = cursor.getString(
                    cursor.getColumnIndex("_ref_uuid"));

            adjunct.mName = cursor.getString(
                    cursor.getColumnIndex("name"));

            adjunct.mType = AdjunctType.fromId(cursor.getInt(
                    cursor.getColumnIndex("type")));


            adjunct.mUsage = AdjunctUsage.fromId(cursor.getInt(
                    cursor.getColumnIndex("usage")));

            adjunct.mAmount = cursor.getDouble(
                    cursor.getColumnIndex("amount"));

            adjunct.mUnit = MeasureUnit.fromId(cursor.getInt(
                    cursor.getColumnIndex("unit")));

            adjunct.mTimeUnit = TimeUnit2.fromId(cursor.getInt(
                    cursor.getColumnIndex("date_unit")));


            adjunct.mTime = cursor.getDouble(
                    cursor.getColumnIndex("time"));

            adjunct.mNote = cursor.getString(
                    cursor.getColumnIndex("note"));

            others.add(adjunct);

        }
        cursor.close();


        // The seventh query argument, "date", sorts the notes by their stored date in ascending
        // order.
        cursor = db.query("log",
                null, "id_recipe=?", new String[]{String.valueOf(recipe_id)}, null, null, "date", null);
        while (cursor.moveToNext()) {
            TimedNote note = new TimedNote();

            note.mID = cursor.getInt(
                    cursor.getColumnIndex("_id"));

            note.mNote = cursor.getString(
                    cursor.getColumnIndex("note"));
            // mLogDateTime and mDateEnd are read with getInt, while saveRecipe and updateLog write
            // whatever those fields hold.
            note.mLogDateTime = cursor.getInt(
                    cursor.getColumnIndex("date"));

            note.mDateEnd = cursor.getInt(
                    cursor.getColumnIndex("date_end"));
            logs.add(note);
        }
        cursor.close();

        // Runs even when the recipe has no water row, in which case waterProfile keeps its current
        // values.
        loadRecipeWater(recipe_id, waterProfile);

    }

    /**
     * Updates one log row by its _id and returns the number of rows changed: 1 when the note
     * exists, 0 when it does not.
     */
    public long updateLog(TimedNote item) {
        ContentValues cv = new ContentValues();
        cv.put("date", item.mLogDateTime);
        cv.put("date_end", item.mDateEnd);
        cv.put("note", item.mNote);
        return db.update("log", cv, "_id=?",
                new String[]{String.valueOf(item.mID)});
    }

    /**
     * Matches _id in any table, not only recipe rows. Returns the number of rows changed.
     */
    public long updateById(String table_name, int id, ContentValues cv) {
        return db.update(table_name, cv, "_id=?",
                new String[]{Integer.toString(id)});
    }

    /**
     * Finds the row by the _uuid column, so only tables that have it (recipe and the five catalog
     * tables) can be used. Returns the number of rows changed.
     */
    public long updateByUuid(String table_name, String uuid, ContentValues cv) {
        return db.update(table_name, cv, "_uuid=?",
                new String[]{uuid});
    }


    /**
     * Deletes the single row whose _id matches in the named table and returns how many rows went.
     * Child rows that refer to a deleted recipe through id_recipe are not removed here.
     */
    public long deleteById(String table_name, int id_item) {
        return db.delete(table_name, "_id=?",
                new String[]{Integer.toString(id_item)});
    }

    /**
     * Appends every matching grain to adapter.items, then resets filteredItems to a full copy of
     * items so any earlier filter is dropped. Calling it twice without clearing items first lists
     * each grain twice.
     */
    public void loadGrains(GrainAdapter adapter, boolean useStorage) {
        // An empty selection string makes the query run with no WHERE clause, returning every
        // grain. "pantry=1" keeps only grains marked as in storage.
        String where = useStorage ? "pantry=1" : "";
        Cursor cursor = db.query("grain",
                null, where, null, null, null, null, null);

        while (cursor.moveToNext()) {
            GrainAdapter.GrainItem gi = new GrainAdapter.GrainItem();
            gi.mID = cursor.getInt(
                    cursor.getColumnIndex("_id"));

            gi.mUUID = cursor.getString(
                    cursor.getColumnIndex("_uuid"));

            gi.mPref = cursor.getInt(
                    cursor.getColumnIndex("_pref"));

            gi.mName = cursor.getString(
                    cursor.getColumnIndex("name"));

            gi.mSupplier = cursor.getString(
                    cursor.getColumnIndex("supplier"));

            gi.mType = GrainType.fromId(cursor.getInt(
                    cursor.getColumnIndex("type")));

            gi.mCat = GrainCategory.fromId(cursor.getInt(
                    cursor.getColumnIndex("category")));

            gi.mNonFerment = cursor.getInt(
                    cursor.getColumnIndex("non_ferm")) != 0;

            gi.mColorL = cursor.getDouble(
                    cursor.getColumnIndex("color_l"));

            gi.mColorSRM = cursor.getDouble(
                    cursor.getColumnIndex("color_srm"));

            gi.mColorEBC = cursor.getDouble(
                    cursor.getColumnIndex("color_ebc"));

            gi.mMoisture = cursor.getDouble(
                    cursor.getColumnIndex("moisture"));

            gi.mExtract = cursor.getDouble(
                    cursor.getColumnIndex("extract"));

            gi.mPPG = cursor.getDouble(
                    cursor.getColumnIndex("ppg"));

            gi.mPercent = cursor.getDouble(
                    cursor.getColumnIndex("percent"));

            gi.mStorage = cursor.getInt(
                    cursor.getColumnIndex("pantry"));

            // rest is turned into a BigDecimal from its text form. A row with the default 0 reads
            // as "0" and gives BigDecimal zero.
            gi.mRest = new BigDecimal(cursor.getString(
                    cursor.getColumnIndex("rest")));

            gi.mPantryDateType = PantryDate.fromId(cursor.getInt(
                    cursor.getColumnIndex("pantry_date_type")));

            gi.mPantryDate = cursor.getLong(
                    cursor.getColumnIndex("pantry_date"));
            // Keeps a preformatted copy of pantry_date for display alongside the raw value.
            gi.mDateProdString = DateTimeUtils.formatDateDotted(gi.mPantryDate);

            // The search key is name and supplier joined with no separator, for example "Pale" and
            // "North" give "PaleNorth".
            gi.mSearchName = gi.mName+gi.mSupplier;
            adapter.items.add(gi);
        }
        cursor.close();
        // Done after the cursor is closed so the filtered list always starts as the complete list
        // just loaded.
        adapter.filteredItems.clear();
        adapter.filteredItems.addAll(adapter.items);
    }

    /**
     * Same loading pattern as loadGrains, but for hops and sorted by name. It reads the Origin id
     * from the catalog instead of the text origin used by recipe rows.
     */
    public void loadHops(HopListAdapter adapter, boolean useStorage) {

        String where = useStorage ? "pantry=1" : "";
        // The seventh argument, "name", sorts hops alphabetically by name as SQLite compares them.
        // The other catalog loaders pass null and get the database's own order.
        Cursor cursor = db.query("hop",
                null, where, null, null, null, "name", null);

        while (cursor.moveToNext()) {
            Hop hop = new Hop();

            hop.mID = cursor.getInt(
                    cursor.getColumnIndex("_id"));

            hop.mUUID = cursor.getString(
                    cursor.getColumnIndex("_uuid"));

            hop.mPref = cursor.getInt(
                    cursor.getColumnIndex("_pref"));

            hop.mName = cursor.getString(
                    cursor.getColumnIndex("name"));

            hop.mAlfa = cursor.getDouble(
                    cursor.getColumnIndex("alfa"));

            hop.mType = HopType.fromId(cursor.getInt(
                    cursor.getColumnIndex("type")));

            hop.mForm = HopForm.fromId(cursor.getInt(
                    cursor.getColumnIndex("form")));
            hop.mOrigin = Origin.fromId(cursor.getInt(
                    cursor.getColumnIndex("origin")));
            hop.mHarvestDate = cursor.getLong(
                    cursor.getColumnIndex("harvest_date"));

            hop.mStorage = cursor.getInt(
                    cursor.getColumnIndex("pantry"));

            hop.mRest = new BigDecimal(cursor.getString(
                    cursor.getColumnIndex("rest")));

            hop.mPantryDate = cursor.getLong(
                    cursor.getColumnIndex("pantry_date"));

            hop.mPantryDateType = PantryDate.fromId(cursor.getInt(
                    cursor.getColumnIndex("pantry_date_type")));

            hop.mDateProdString = DateTimeUtils.formatDateDotted(hop.mPantryDate);
            // The search key joins the name with Origin.toString(), so what a search matches
            // depends on that enum's string form.
            hop.mSearchName = hop.mName+hop.mOrigin.toString();

            adapter.items.add(hop);
        }
        cursor.close();
        adapter.filteredItems.clear();
        adapter.filteredItems.addAll(adapter.items);
    }

    /**
     * Same loading pattern for other additions. Only the catalog fields are read, not usage,
     * amount or unit, which belong to recipe rows.
     */
    public void loadOthers(OtherListAdapter adapter, boolean useStorage) {

        String where = useStorage ? "pantry=1" : "";
        Cursor cursor = db.query("other",
                null, where, null, null, null, null, null);

        while (cursor.moveToNext()) {
            Adjunct item = new Adjunct();
            item.mID = cursor.getInt(
                    cursor.getColumnIndex("_id"));

            item.mUUID = cursor.getString(
                    cursor.getColumnIndex("_uuid"));

            item.mPref = cursor.getInt(
                    cursor.getColumnIndex("_pref"));

            item.mName = cursor.getString(
                    cursor.getColumnIndex("name"));

            item.mType = AdjunctType.fromId(cursor.getInt(
                    cursor.getColumnIndex("type")));

            item.mStorage = cursor.getInt(
                    cursor.getColumnIndex("pantry"));

            item.mRest = new BigDecimal(cursor.getString(
                    cursor.getColumnIndex("rest")));

            item.mPantryDate = cursor.getLong(
                    cursor.getColumnIndex("pantry_date"));

            item.mPantryDateType = PantryDate.fromId(cursor.getInt(
                    cursor.getColumnIndex("pantry_date_type")));

            item.mDateProdString = DateTimeUtils.formatDateDotted(item.mPantryDate);

            // The search key joins the name with the AdjunctType's string form, for example a name
            // followed by its type label.
            item.mSearchName = item.mName+item.mType.toString();

            adapter.items.add(item);
        }
        cursor.close();


        adapter.filteredItems.clear();
        adapter.filteredItems.addAll(adapter.items);
    }

    /**
     * Same loading pattern for water profiles, reading the six ion values into Ca through HCO3.
     * The search key is the name alone.
     */
    public void loadWaters(WaterListAdapter<WaterProfile> adapter, boolean useStorage) {
        String where = useStorage ? "pantry=1" : "";
        Cursor cursor = db.query("water",
                null, where, null, null, null, null, null);

        while (cursor.moveToNext()) {
            WaterProfile gi = new WaterProfile();
            gi.mID = cursor.getInt(
                    cursor.getColumnIndex("_id"));

            gi.mUUID = cursor.getString(
                    cursor.getColumnIndex("_uuid"));

            gi.mPref = cursor.getInt(
                    cursor.getColumnIndex("_pref"));

            gi.mName = cursor.getString(
                    cursor.getColumnIndex("name"));

            gi.Ca = cursor.getDouble(
                    cursor.getColumnIndex("ca"));

            gi.Mg = cursor.getDouble(
                    cursor.getColumnIndex("mg"));

            gi.Na = cursor.getDouble(
                    cursor.getColumnIndex("na"));

            gi.Cl = cursor.getDouble(
                    cursor.getColumnIndex("cl"));

            gi.SO4 = cursor.getDouble(
                    cursor.getColumnIndex("so"));

            gi.HCO3 = cursor.getDouble(
                    cursor.getColumnIndex("hco"));

            gi.mStorage = cursor.getInt(
                    cursor.getColumnIndex("pantry"));

            gi.mRest = new BigDecimal(cursor.getString(
                    cursor.getColumnIndex("rest")));

            gi.mPantryDate = cursor.getLong(
                    cursor.getColumnIndex("pantry_date"));

            gi.mPantryDateType = PantryDate.fromId(cursor.getInt(
                    cursor.getColumnIndex("pantry_date_type")));

            gi.mDateProdString = DateTimeUtils.formatDateDotted(gi.mPantryDate);

            gi.mSearchName = gi.mName;

            adapter.items.add(gi);
        }
        cursor.close();

        adapter.filteredItems.clear();
        adapter.filteredItems.addAll(adapter.items);
    }

    /**
     * Same loading pattern for yeasts. It reads temp_min and temp_max, which only the catalog
     * table has. The search key joins name, lab and strain with no separators.
     */
    public void loadYeasts(YeastAdapter adapter, boolean useStorage) {

        String where = useStorage ? "pantry=1" : "";
        Cursor cursor = db.query("yeast",
                null, where, null, null, null, null, null);

        while (cursor.moveToNext()) {
            Yeast gi = new Yeast();
            gi.mID = cursor.getInt(
                    cursor.getColumnIndex("_id"));

            gi.mUUID = cursor.getString(
                    cursor.getColumnIndex("_uuid"));

            gi.mPref = cursor.getInt(
                    cursor.getColumnIndex("_pref"));

            gi.mName = cursor.getString(
                    cursor.getColumnIndex("name"));

            gi.mLab = cursor.getString(
                    cursor.getColumnIndex("lab"));

            gi.mStrain = cursor.getString(
                    cursor.getColumnIndex("strain"));

            gi.mAttenu = cursor.getDouble(
                    cursor.getColumnIndex("attenu"));

            gi.mFloc = Flocculation.fromId(cursor.getInt(
                    cursor.getColumnIndex("floccul")));

            gi.mTemp_MIN = cursor.getDouble(
                    cursor.getColumnIndex("temp_min"));

            gi.mTemp_MAX = cursor.getDouble(
                    cursor.getColumnIndex("temp_max"));

            gi.mType = YeastType.fromId(cursor.getInt(
                    cursor.getColumnIndex("type")));

            gi.mForm = YeastForm.fromId(cursor.getInt(
                    cursor.getColumnIndex("form")));

            gi.mStorage = cursor.getInt(
                    cursor.getColumnIndex("pantry"));

            gi.mRest = new BigDecimal(cursor.getString(
                    cursor.getColumnIndex("rest")));

            gi.mPantryDate = cursor.getLong(
                    cursor.getColumnIndex("pantry_date"));

            gi.mPantryDateType = PantryDate.fromId(cursor.getInt(
                    cursor.getColumnIndex("pantry_date_type")));

            gi.mDateProdString = DateTimeUtils.formatDateDotted(gi.mPantryDate);
            gi.mSearchName = gi.mName+gi.mLab+gi.mStrain;

            adapter.items.add(gi);
        }
        cursor.close();

        adapter.filteredItems.clear();
        adapter.filteredItems.addAll(adapter.items);
    }

    /**
     * Overwrites the fields of the given profile from the recipe's water row. If there is no row
     * it leaves the profile as it was, and if there were several, the last one read would win.
     * saveRecipe's delete before insert keeps it to one row.
     */
    public void loadRecipeWater(int recipe_id, Recipe.WaterProfile waterProfile) {


        Cursor cursor = db.query("recipe_water",
                null, "id_recipe=?", new String[]{String.valueOf(recipe_id)}, null, null, null, null);

        // Each column is read into its matching field one by one. A column added to recipe_water
        // needs a matching line here and in saveRecipe, or its value is not saved or not loaded.
        while (cursor.moveToNext()) {


            waterProfile.styleID = cursor.getInt(
                    cursor.getColumnIndex("style_id"));
            waterProfile.nameS = cursor.getString(
                    cursor.getColumnIndex("wname_s"));

            waterProfile.nameT = cursor.getString(
                    cursor.getColumnIndex("wname_t"));

            waterProfile.mashV = cursor.getDouble(
                    cursor.getColumnIndex("mash_vol"));

            waterProfile.spargeV = cursor.getDouble(
                    cursor.getColumnIndex("sparge_vol"));

            waterProfile.totalV = cursor.getDouble(
                    cursor.getColumnIndex("total_vol"));

            waterProfile.dilutedM = WaterDilution.fromId(cursor.getInt(
                    cursor.getColumnIndex("diluted_m")));

            waterProfile.dilutedS = WaterDilution.fromId(cursor.getInt(
                    cursor.getColumnIndex("diluted_s")));

            waterProfile.dilutedPercM = cursor.getDouble(
                    cursor.getColumnIndex("diluted_m_vol"));

            waterProfile.dilutedPercS = cursor.getDouble(
                    cursor.getColumnIndex("diluted_s_vol"));

            waterProfile.acidM = AcidType.fromId(cursor.getInt(
                    cursor.getColumnIndex("mash_acid")));

            waterProfile.acidAmoM = cursor.getDouble(
                    cursor.getColumnIndex("acid_vol_m"));

            waterProfile.acidStrenM = cursor.getInt(
                    cursor.getColumnIndex("acid_stren_m"));

            waterProfile.acidS = AcidType.fromId(cursor.getInt(
                    cursor.getColumnIndex("sparge_acid")));

            waterProfile.acidAmoS = cursor.getDouble(
                    cursor.getColumnIndex("acid_vol_s"));

            waterProfile.acidStrenS = cursor.getInt(
                    cursor.getColumnIndex("acid_stren_s"));

            waterProfile.phS = cursor.getDouble(
                    cursor.getColumnIndex("ph_s"));

            waterProfile.phT = cursor.getDouble(
                    cursor.getColumnIndex("ph_t"));

            waterProfile.CaS = cursor.getDouble(
                    cursor.getColumnIndex("ca_s"));

            waterProfile.MgS = cursor.getDouble(
                    cursor.getColumnIndex("mg_s"));

            waterProfile.NaS = cursor.getDouble(
                    cursor.getColumnIndex("na_s"));

            waterProfile.ClS = cursor.getDouble(
                    cursor.getColumnIndex("cl_s"));

            waterProfile.SO4S = cursor.getDouble(
                    cursor.getColumnIndex("so_s"));

            waterProfile.HCO3S = cursor.getDouble(
                    cursor.getColumnIndex("hco_s"));

            // The plain ion columns (ca, mg, na, cl, so, hco) fill the *T fields, matching how
            // saveRecipe writes CaT through HCO3T into them.
            waterProfile.CaT = cursor.getDouble(
                    cursor.getColumnIndex("ca"));

            waterProfile.MgT = cursor.getDouble(
                    cursor.getColumnIndex("mg"));

            waterProfile.NaT = cursor.getDouble(
                    cursor.getColumnIndex("na"));

            waterProfile.ClT = cursor.getDouble(
                    cursor.getColumnIndex("cl"));

            waterProfile.SO4T = cursor.getDouble(
                    cursor.getColumnIndex("so"));

            waterProfile.HCO3T = cursor.getDouble(
                    cursor.getColumnIndex("hco"));

            waterProfile.GypM = cursor.getDouble(
                    cursor.getColumnIndex("gyp_m"));

            waterProfile.CaClM = cursor.getDouble(
                    cursor.getColumnIndex("cacl_m"));

            waterProfile.MgClM = cursor.getDouble(
                    cursor.getColumnIndex("mgcl_m"));

            waterProfile.MgSO4M = cursor.getDouble(
                    cursor.getColumnIndex("mgso4_m"));

            waterProfile.NaClM = cursor.getDouble(
                    cursor.getColumnIndex("nacl_m"));


            waterProfile.SodaM = cursor.getDouble(
                    cursor.getColumnIndex("soda_m"));

            waterProfile.ChalkM = cursor.getDouble(
                    cursor.getColumnIndex("chalk_m"));

            waterProfile.LimeM = cursor.getDouble(
                    cursor.getColumnIndex("lime_m"));

            // The _di columns are INTEGER and are read with getInt, unlike the REAL salt amounts
            // around them.
            waterProfile.CaClM_di = cursor.getInt(
                    cursor.getColumnIndex("cacl_m_di"));

            waterProfile.GypS = cursor.getDouble(
                    cursor.getColumnIndex("gyp_s"));

            waterProfile.CaClS = cursor.getDouble(
                    cursor.getColumnIndex("cacl_s"));

            waterProfile.MgClS = cursor.getDouble(
                    cursor.getColumnIndex("mgcl_s"));

            waterProfile.MgSO4S = cursor.getDouble(
                    cursor.getColumnIndex("mgso4_s"));

            waterProfile.NaClS = cursor.getDouble(
                    cursor.getColumnIndex("nacl_s"));

            waterProfile.SodaS = cursor.getDouble(
                    cursor.getColumnIndex("soda_s"));

            waterProfile.ChalkS = cursor.getDouble(
                    cursor.getColumnIndex("chalk_s"));

            waterProfile.LimeS = cursor.getDouble(
                    cursor.getColumnIndex("lime_s"));

            waterProfile.CaClS_di = cursor.getInt(
                    cursor.getColumnIndex("cacl_s_di"));
        }
        cursor.close();


    }

    /**
     * Builds the column values for a grain catalog row, for use with db.insert or the update
     * helpers. It gives the item a uuid first if it has none, so the same ContentValues can be
     * used to insert or to update by uuid. mAmount and mPercent are left out because they belong
     * to recipe rows.
     */
    public ContentValues grainValues(Malt item) {
        ContentValues cv = new ContentValues();

        ensureUuid(item);

        cv.put("_uuid", item.mUUID);

        cv.put("_pref", item.mPref);

        cv.put("name", item.mName);

        cv.put("supplier", item.mSupplier);
        cv.put("type", item.mType.getId());
        cv.put("category", item.mCat.getId());
        cv.put("non_ferm", item.mNonFerment ? 1 : 0);

        cv.put("moisture", item.mMoisture);
        cv.put("extract", item.mExtract);
        cv.put("ppg", item.mPPG);

        cv.put("color_l", item.mColorL);
        cv.put("color_ebc", item.mColorEBC);
        cv.put("color_srm", item.mColorSRM);

        cv.put("pantry_date_type", item.mPantryDateType.getId());
        cv.put("pantry_date", item.mPantryDate);
        cv.put("pantry", item.mStorage);
        // Stored as a plain decimal string, with no exponent, so loadGrains can rebuild the same
        // BigDecimal. For example, 1.5E+1 is written as "15".
        cv.put("rest", item.mRest.toPlainString());
        return cv;
    }

    /**
     * Builds the column values for a hop catalog row, after making sure the item has a uuid.
     */
    public ContentValues hopValues(Hop item) {
        ContentValues cv = new ContentValues();

        ensureUuid(item);

        cv.put("_uuid", item.mUUID);

        cv.put("_pref", item.mPref);
        cv.put("name", item.mName);
        cv.put("alfa", item.mAlfa);
        cv.put("form", item.mForm.getId());
        cv.put("type", item.mType.getId());
        cv.put("harvest_date", item.mHarvestDate);
        cv.put("pantry_date_type", item.mPantryDateType.getId());
        cv.put("pantry_date", item.mPantryDate);
        cv.put("pantry", item.mStorage);
        cv.put("rest", item.mRest.toPlainString());

        // origin is left out when it is Origin.NULL. An update then keeps the stored origin, and
        // an insert gets the column default 0.
        if (item.mOrigin != Origin.NULL)
            cv.put("origin", item.mOrigin.getId());

        return cv;
    }

    /**
     * Builds the column values for an other-addition catalog row with its type and pantry fields,
     * after making sure the item has a uuid.
     */
    public ContentValues otherValues(Adjunct item) {
        ContentValues cv = new ContentValues();

        ensureUuid(item);

        cv.put("_uuid", item.mUUID);
        cv.put("_pref", item.mPref);

        cv.put("name", item.mName);
        cv.put("type", item.mType.getId());

        cv.put("pantry_date_type", item.mPantryDateType.getId());
        cv.put("pantry_date", item.mPantryDate);
        cv.put("pantry", item.mStorage);
        cv.put("rest", item.mRest.toPlainString());
        return cv;
    }

    /**
     * Builds the column values for a water profile row, mapping Ca through HCO3 to the ca through
     * hco columns. ph_t is not written here, so it keeps its stored value or the default.
     */
    public ContentValues waterValues(WaterProfile item) {
        ContentValues cv = new ContentValues();

        ensureUuid(item);

        cv.put("_uuid", item.mUUID);
        cv.put("_pref", item.mPref);

        cv.put("name", item.mName);

        cv.put("ca", item.Ca);
        cv.put("mg", item.Mg);
        cv.put("na", item.Na);
        cv.put("cl", item.Cl);
        cv.put("so", item.SO4);
        cv.put("hco", item.HCO3);

        cv.put("pantry_date_type", item.mPantryDateType.getId());
        cv.put("pantry_date", item.mPantryDate);
        cv.put("pantry", item.mStorage);
        cv.put("rest", item.mRest.toPlainString());
        return cv;
    }


    /**
     * Builds the column values for a yeast catalog row, including its temperature range, after
     * making sure the item has a uuid.
     */
    public ContentValues yeastValues(Yeast item) {
        ContentValues cv = new ContentValues();

        ensureUuid(item);

        cv.put("_uuid", item.mUUID);

        cv.put("_pref", item.mPref);

        cv.put("name", item.mName);
        cv.put("lab", item.mLab);
        cv.put("strain", item.mStrain);

        cv.put("attenu", item.mAttenu);
        cv.put("floccul", item.mFloc.getId());

        cv.put("type", item.mType.getId());
        cv.put("form", item.mForm.getId());

        cv.put("temp_min", item.mTemp_MIN);
        cv.put("temp_max", item.mTemp_MAX);

        cv.put("pantry_date_type", item.mPantryDateType.getId());
        cv.put("pantry_date", item.mPantryDate);
        cv.put("pantry", item.mStorage);
        cv.put("rest", item.mRest.toPlainString());
        return cv;
    }


    /**
     * Builds a water_style row from a style parsed out of the JSON asset, putting each ion's
     * minimum and maximum into its own column. No uuid is involved because water_style has no
     * _uuid column.
     */
    public ContentValues waterStyleValues(WaterTargets style) {
        ContentValues cv = new ContentValues();
        cv.put("name", style.mName);
        cv.put("ca_min", style.CaMin);
        cv.put("mg_min", style.MgMin);
        cv.put("na_min", style.NaMin);
        cv.put("cl_min", style.ClMin);
        cv.put("so_min", style.SO4Min);
        cv.put("hco_min", style.HCO3Min);

        cv.put("ca_max", style.CaMax);
        cv.put("mg_max", style.MgMax);
        cv.put("na_max", style.NaMax);
        cv.put("cl_max", style.ClMax);
        cv.put("so_max", style.SO4Max);
        cv.put("hco_max", style.HCO3Max);

        return cv;
    }

    /**
     * Returns true when at least one row in the named table has this _uuid. The table must have a
     * _uuid column, or the query throws.
     */
    public boolean existsUuid(String tableName, String uuid) {
        boolean found = false;
        Cursor cursor = db.query(tableName, new String[]{"_uuid"}, "_uuid=?", new String[]{uuid}, null, null, null, null);

        while (cursor.moveToNext()) {
            found = true;
        }
        cursor.close();

        return found;
    }

    // true when the recipe table holds at least three rows
    public boolean hasRecipes() {
        boolean result = false;

        // The alias row_cnt lets getColumnIndex find the single count column. COUNT(*) always
        // returns exactly one row, even for an empty table.
        String countQuery = "SELECT COUNT(*) AS row_cnt FROM  recipe";
        Cursor cursor = db.rawQuery(countQuery, null);

        while (cursor.moveToNext()) {
            int cnt = cursor.getInt(cursor.getColumnIndex("row_cnt"));
            // For example, a count of 2 gives false and a count of 3 gives true.
            result = cnt >= 3;
        }
        return result;
    }
}
