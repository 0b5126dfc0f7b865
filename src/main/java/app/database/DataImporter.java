/*
 * Reloads the preset ingredient rows (grain, hop, yeast, other, water) in MyApp.purchaseHelper's
 * database from bundled raw JSON resources. Each import method first deletes that table's preset
 * rows. It then streams a JSON array from one or two raw resources, a base preset file and a
 * localized one. Gson turns each object into a model, the database's matching values method turns
 * that into ContentValues, and the row is inserted. ImportTask runs all five methods in order on a
 * background thread inside one transaction, then hides MainActivity's progressGroup through
 * listener. getInstance hands out one shared importer.
 */
package app.database;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.view.View;

import com.google.gson.Gson;

import app.model.Adjunct;
import app.model.Hop;
import app.model.Malt;
import app.model.WaterProfile;
import app.model.Yeast;

import dev.bradavio.brewersbook.MainActivity;
import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * 数据库导入类
 */
public class DataImporter {
    /**
     * Set lazily by getInstance and then reused by every later call.
     */
    public static DataImporter instance;
    /**
     * onPostExecute casts this to MainActivity, so it must hold a MainActivity before an import
     * task finishes.
     */
    public ImportListener listener;
    public ImportTask importTask;


    /**
     * Replaces the preset grains: it deletes them, then inserts every object from grain_pref
     * followed by every object from grain_loc, each read into a Malt by Gson and turned into a row
     * by database.grainValues.
     */
    public void importGrains() {
        RecipeDatabase database = MyApp.purchaseHelper;
        // Only rows with _pref=1 and pantry other than 1 are removed, so user rows and presets
        // kept in the pantry stay, and the inserts below add the bundled presets again.
        database.db.delete("grain", "_pref=1 AND pantry<>1", null);
        InputStream is;

        //导入预设
        Gson gson = new Gson();
        is = MyApp.appContext.getResources().openRawResource(R.raw.grain_pref);
        // Declared outside the try so the localized pass below can reuse the same variable.
        com.google.gson.stream.JsonReader jr = null;
        try {
            // The raw file is read as UTF-8 text and must hold one top-level JSON array of
            // objects.
            jr = new com.google.gson.stream.JsonReader(new InputStreamReader(is, "UTF-8"));
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        try {

            jr.beginArray();
            while (jr.hasNext()) {
                // Each object holds one record
                switch (jr.peek()) {
                    case END_OBJECT:
                        jr.endObject();
                        break;
                    case BEGIN_OBJECT:
                        Malt malt = gson.fromJson(jr, Malt.class);
                        ContentValues values = database.grainValues(malt);
                        database.db.insert("grain", null, values);
                        break;
                    default:
                }
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        //导入本地化预设
        is = MyApp.appContext.getResources().openRawResource(R.raw.grain_loc);
        try {
            jr = new com.google.gson.stream.JsonReader(new InputStreamReader(is, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {

            jr.beginArray();
            while (jr.hasNext()) {
                switch (jr.peek()) {
                    case END_OBJECT:
                        jr.endObject();
                        break;
                    case BEGIN_OBJECT:
                        Malt malt = gson.fromJson(jr, Malt.class);
                        ContentValues values = database.grainValues(malt);
                        database.db.insert("grain", null, values);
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
     * Same two-pass reload as importGrains, but for the hop table, using hop_pref then hop_loc
     * with Hop and hopValues.
     */
    public void importHops() {

        RecipeDatabase database = MyApp.purchaseHelper;
        database.db.delete("hop", "_pref=1 AND pantry<>1", null);

        InputStream
                is;

//导入预设
        Gson gson = new Gson();
        is = MyApp.appContext.getResources().openRawResource(R.raw.hop_pref);
        com.google.gson.stream.JsonReader jr = null;
        try {
            jr = new com.google.gson.stream.JsonReader(new InputStreamReader(is, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {

            jr.beginArray();
            while (jr.hasNext()) {
                switch (jr.peek()) {
                    case END_OBJECT:
                        jr.endObject();
                        break;
                    case BEGIN_OBJECT:
                        Hop hop = gson.fromJson(jr, Hop.class);
                        ContentValues values = database.hopValues(hop);
                        database.db.insert("hop", null, values);
                        break;
                    default:
                }
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
//导入本地化预设
        is = MyApp.appContext.getResources().openRawResource(R.raw.hop_loc);
        try {
            jr = new com.google.gson.stream.JsonReader(new InputStreamReader(is, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {

            jr.beginArray();
            while (jr.hasNext()) {
                switch (jr.peek()) {
                    case END_OBJECT:
                        jr.endObject();
                        break;
                    case BEGIN_OBJECT:
                        Hop hop = gson.fromJson(jr, Hop.class);
                        ContentValues values = database.hopValues(hop);
                        database.db.insert("hop", null, values);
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
     * Reloads preset yeasts from the single resource yeast_pref; unlike grains and hops there is
     * no localized pass.
     */
    public void importYeasts() {
        RecipeDatabase database = MyApp.purchaseHelper;
        database.db.delete("yeast", "_pref=1 AND pantry<>1", null);


        InputStream is;


        Gson gson = new Gson();
        is = MyApp.appContext.getResources().openRawResource(R.raw.yeast_pref);
        com.google.gson.stream.JsonReader jr = null;
        try {
            jr = new com.google.gson.stream.JsonReader(new InputStreamReader(is, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {

            jr.beginArray();
            while (jr.hasNext()) {
                switch (jr.peek()) {
                    case END_OBJECT:
                        jr.endObject();
                        break;
                    case BEGIN_OBJECT:
                        Yeast yeast = gson.fromJson(jr, Yeast.class);
                        ContentValues values = database.yeastValues(yeast);
                        database.db.insert("yeast", null, values);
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
     * Reloads preset adjuncts into the other table from other_loc alone, via Adjunct and
     * otherValues.
     */
    public void importOthers() {

        RecipeDatabase database = MyApp.purchaseHelper;
        database.db.delete("other", "_pref=1 AND pantry<>1", null);


        InputStream is;


        Gson gson = new Gson();
        is = MyApp.appContext.getResources().openRawResource(R.raw.other_loc);
        com.google.gson.stream.JsonReader jr = null;
        try {
            jr = new com.google.gson.stream.JsonReader(new InputStreamReader(is, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {

            jr.beginArray();
            while (jr.hasNext()) {
                switch (jr.peek()) {
                    case END_OBJECT:
                        jr.endObject();
                        break;
                    case BEGIN_OBJECT:
                        Adjunct adjunct = gson.fromJson(jr, Adjunct.class);
                        ContentValues values = database.otherValues(adjunct);
                        database.db.insert("other", null, values);
                        break;
                    default:
                }
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    // Predefined water profiles
    public void importWaters() {
        // Two-pass reload like importGrains, for water profiles from water_pref then water_loc.
        RecipeDatabase database = MyApp.purchaseHelper;
        database.db.delete("water", "_pref=1 AND pantry<>1", null);
        InputStream is;

//导入预设

        Gson gson = new Gson();
        is = MyApp.appContext.getResources().openRawResource(R.raw.water_pref);
        com.google.gson.stream.JsonReader jr = null;
        try {
            jr = new com.google.gson.stream.JsonReader(new InputStreamReader(is, "UTF-8"));
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        try {

            jr.beginArray();
            while (jr.hasNext()) {
                switch (jr.peek()) {
                    case END_OBJECT:
                        jr.endObject();
                        break;
                    case BEGIN_OBJECT:
                        WaterProfile water = gson.fromJson(jr, WaterProfile.class);
                        ContentValues values = database.waterValues(water);
                        database.db.insert("water", null, values);
                        break;
                    default:
                }
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        //导入本地化预设
        is = MyApp.appContext.getResources().openRawResource(R.raw.water_loc);
        try {
            jr = new com.google.gson.stream.JsonReader(new InputStreamReader(is, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {

            jr.beginArray();
            while (jr.hasNext()) {
                switch (jr.peek()) {
                    case END_OBJECT:
                        jr.endObject();
                        break;
                    case BEGIN_OBJECT:
                        WaterProfile water = gson.fromJson(jr, WaterProfile.class);
                        ContentValues values = database.waterValues(water);
                        database.db.insert("water", null, values);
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
     * Inner class, so it calls the enclosing importer's methods and reads its listener; create it
     * from the DataImporter whose listener should see the progress view hidden.
     */
    public class ImportTask extends AsyncTask<String, Integer, String> {
        @Override
        public String doInBackground(String... params) {
            // All five deletes and reloads share one transaction on the purchase database. An
            // exception escaping any import method skips setTransactionSuccessful, so
            // endTransaction rolls everything back. IOExceptions are caught inside each method and
            // still let the commit happen.
            MyApp.purchaseHelper.db.beginTransaction();
            try {

                importGrains();
                importHops();
                importYeasts();
                importOthers();
                importWaters();
                MyApp.purchaseHelper.db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                MyApp.purchaseHelper.db.endTransaction();
            }
            // The result carries nothing; onPostExecute only passes it to super.
            return "";
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        public void onPostExecute(String s) {
            // Runs on the main thread after the import, whether it committed or rolled back, so
            // progressGroup can be changed here.
            super.onPostExecute(s);
            //导入完成
            ((MainActivity) listener).progressGroup.setVisibility(View.GONE);

        }
    }

    public interface ImportListener {

    }

    /**
     * Synchronized, so two threads calling at once cannot each create an instance: the first call
     * creates it and every later call returns the same one.
     */
    public synchronized static DataImporter getInstance() {
        if (instance == null) {

            instance = new DataImporter();
        }
        return instance;
    }
}
