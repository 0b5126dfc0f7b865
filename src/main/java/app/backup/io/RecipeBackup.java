/*
 * Writes recipes from the app database to a JSON backup document and reads such a document back,
 * optionally saving each recipe. An export writes an outer array whose first element is a
 * one-element array holding a header with version, count and time, followed by one object per
 * recipe. An import expects that layout and uses the header count only for progress. Progress goes
 * to the static listeners, which the background tasks set before calling in, so only one listener
 * per direction is active at a time.
 */
package app.backup.io;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import app.brewing.NumericChangeListener;
import app.brewing.NumericUpdateListener;
import app.database.RecipeDatabase;
import app.model.Adjunct;
import app.model.BackupHeader;
import app.model.Hop;
import app.model.Malt;
import app.model.MashStep;
import app.model.Yeast;
import app.options.CatalogType;
import app.style.StyleGuide;

import com.google.gson.Gson;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.recipe.Recipe;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class RecipeBackup {
	
	/**
	 * Receives (current item, header count) after each recipe object is parsed.
	 */
	public static NumericUpdateListener importListener;
	/**
	 * Receives (zero-based index, total) after each recipe is written.
	 */
	public static NumericChangeListener exportListener;
	
	/**
	 * Writes every recipe of the given catalog, or of all catalogs when catalog is null, to the
	 * Uri opened through the content resolver.
	 */
	public static void exportRecipes(Uri targetUri, CatalogType catalog)
			throws IOException {
		
		ContentResolver resolver = MyApp.appContext.getContentResolver();
		OutputStream outStream = resolver.openOutputStream(targetUri);
		try {
			Gson gson = new Gson();
		
			// collect the ids of all recipes, or only those of the given catalog
			RecipeDatabase database = MyApp.purchaseHelper;
			List<Integer> keys = new ArrayList<>();
			String[] selectionArgs;
			String selection;
			if (catalog != null) {
				selectionArgs = new String[]{Integer.toString(catalog.getId())};
				selection = "cat=?";
			} else {
				selection = null;
				selectionArgs = null;
			}
			Cursor cursor = database.db.query("recipe", new String[]{"_id"}, selection, selectionArgs, null, null, null, null);
			while (cursor.moveToNext()) {
				keys.add(cursor.getInt(cursor.getColumnIndex("_id")));
			}
			cursor.close();
	        // len sets both the header size and where commas go.
	        int len = keys.size();

	        outStream.write(new String("[").getBytes());
        
	        BackupHeader fileHeader = new BackupHeader();
	        fileHeader.ver = 1;
	        fileHeader.size = len;
	        // Seconds since the epoch, not milliseconds.
	        fileHeader.date = System.currentTimeMillis()/1000;
           	
	    	outStream.write(new String("[").getBytes());
	    	outStream.write(gson.toJson(fileHeader).getBytes());
	        // With no recipes nothing follows the header, so no comma: the whole output is
	        // [[{header}]]. With two recipes it is [[{header}],{r1},{r2}].
	        outStream.write(new String(len > 0 ? "]," : "]").getBytes());
        
	        // A fresh instance for every recipe, so no recipe carries an earlier one's water data.
	        BackupRecipe recipeData = new BackupRecipe();
	        for(int i=0; i < len; ++i) 
	        {
	           	int ID = keys.get(i);
	           	// Supplies uuid, data, category and the water flag for the backup object.
	           	Recipe recipe = new Recipe(null, ID);
	           	recipeData = new BackupRecipe();
	           	recipeData.UUID = recipe.uuid;
	           	recipeData.recipeData = recipe.data;
	           	recipeData.catalog = recipe.category;
	           	// Fills the fresh instance's lists in place.
	           	MyApp.purchaseHelper.loadRecipe(ID,
	           			recipeData.listGrain,
	           			recipeData.listHop,
	           			recipeData.listSteps,
	           			recipeData.listOther,
	           			recipeData.listYeast,
	           			recipeData.listLog,
	           			recipe.waterProfile);
	           	// Water data is included only when the recipe uses the water calculator; otherwise
	           	// recipeWaterData stays null and waterCalc false.
	           	if(recipe.waterCalc) {
	           		recipeData.waterCalc = recipe.waterCalc;
	           		recipeData.recipeWaterData = recipe.waterProfile;
	           		MyApp.purchaseHelper.loadRecipeWater(ID, recipeData.recipeWaterData);
	           	}
	           	outStream.write(gson.toJson(recipeData).getBytes());
	           	// Commas go only between recipes, so the last one is followed directly by the
	           	// closing bracket.
	           	if(i < len-1)
	           		outStream.write(new String(",").getBytes());
           	
				// i is zero-based here, unlike the import counter, which starts at 1.
				if(exportListener != null)
				   exportListener.onExportProgress(i, len);            		
	       }
        
	       outStream.write(new String("]").getBytes());
		} finally {
			// Closed on success and when a write or load fails.
			try {
				outStream.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Parses the stream as UTF-8 and, when store is true, saves each recipe as it is read. It
	 * returns the last recipe parsed, or null when the outer array holds no objects.
	 */
	public static BackupRecipe importRecipes(InputStream stream, boolean store) 
			throws IOException {
		
		Gson gson = new Gson();
		
		com.google.gson.stream.JsonReader reader = new com.google.gson.stream.JsonReader(new InputStreamReader(stream, "UTF-8"));
			
	    int itemCount = 0;
	    int currentItem = 1;
	    BackupRecipe recipe = null;

	    reader.beginArray();
	    // The header array is optional; without it itemCount stays 0 in the progress reports.
	    if(reader.peek() == com.google.gson.stream.JsonToken.BEGIN_ARRAY) {
	    	reader.beginArray();
	    	BackupHeader header = gson.fromJson(reader, BackupHeader.class);
	    	itemCount = header.size;
        	reader.endArray();
        }
	    
	    while (reader.hasNext()) 
	    {
	    	switch (reader.peek()) {
	    	case END_OBJECT:
	    		reader.endObject();
	    		break;
	    	case BEGIN_OBJECT:
	    		// Gson consumes the whole object, including its closing brace, so the END_OBJECT
	    		// case is not reached after it.
	    		recipe = gson.fromJson(reader, BackupRecipe.class);
	    		if(store) {
	    			// Starts from Recipe(null, 0) and copies the backup's fields in before saving.
	    			Recipe recipeData = new Recipe(null, 0);
	    			recipeData.uuid = recipe.UUID;
	    			recipeData.data = recipe.recipeData;
		    		recipeData.category = recipe.catalog;
		    		// Backups without a style guide are given BJCP 2015.
		    		if(recipeData.data.styleGuide == null)
		    			recipeData.data.styleGuide = StyleGuide.BJCP_2015;
		    		// The water profile is taken only when the flag is set and the data is
		    		// present.
		    		if(recipe.waterCalc) {
		    			if(recipe.recipeWaterData != null) {
			    			recipeData.waterCalc = true;
			    			recipeData.waterProfile = recipe.recipeWaterData;
		    			}
		    		}
		    		// The imported lists are passed separately to saveRecipe.
		    		recipeData.modified = true;
	    			MyApp.purchaseHelper.saveRecipe(recipeData, 
		    			recipe.listGrain, recipe.listHop,
		    			recipe.listSteps, recipe.listOther, recipe.listYeast, recipe.listLog);
	    		}
	    		// currentItem counts from 1, so the last report equals itemCount when the header
	    		// count matches the file.
	    		if(importListener != null)
	    			importListener.onImportProgress(currentItem, itemCount);
	    		++currentItem;
	    		break;
	    	}
    	}
	    return recipe;
	}
}
