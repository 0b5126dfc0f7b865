/*
 * Holds one recipe in the shape written to and read from a backup. It carries identifying fields,
 * brew, water and starter data, the catalog, and the ingredient, mash-step and log lists. Gson
 * serializes its public fields directly, so the field names are the JSON keys.
 */
package app.backup.io;

import app.model.Adjunct;
import app.model.Hop;
import app.model.Malt;
import app.model.MashStep;
import app.model.TimedNote;
import app.model.Yeast;
import app.options.CatalogType;

import dev.bradavio.brewersbook.recipe.Recipe;

import java.util.ArrayList;
import java.util.List;

public class BackupRecipe {
	public String UUID;
	public String locale;
	public String logo_s;
	public int ID;
	
	public boolean waterCalc;
	public Recipe.WaterProfile recipeWaterData;
	public Recipe.BrewData recipeData;
	public Recipe.YeastStarter recipeStarter;
	public CatalogType catalog;

	public boolean mModified;
	public List<Malt> listGrain; 
	public List<Hop> listHop;
	public List<MashStep> listSteps;
	public List<Adjunct> listOther;
	public List<Yeast> listYeast;
	public List<TimedNote> listLog;
	
	/**
	 * The lists start empty rather than null, so a loader can add to them in place and Gson output
	 * always has them.
	 */
	public BackupRecipe()
	{
		waterCalc = false;
		listGrain = new ArrayList<Malt>();
		listHop = new ArrayList<Hop>();
		listSteps = new ArrayList<MashStep>();
		listOther = new ArrayList<Adjunct>();
		listYeast = new ArrayList<Yeast>();
		listLog = new ArrayList<TimedNote>();
	}

	/**
	 * Empties every list but leaves the scalar fields and the water and brew data as they are.
	 */
	public void clear()
	{
		listGrain.clear();
		listHop.clear();
		listSteps.clear();
		listGrain.clear();
		listOther.clear();
		listYeast.clear();
		listLog.clear();
	}
}
