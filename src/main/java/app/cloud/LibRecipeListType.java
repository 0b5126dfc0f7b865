/*
 * Captures List of RecipeSummary as a runtime Type for Gson to deserialize into.
 */
package app.cloud;

import app.recipe.list.RecipeList;

import dev.bradavio.brewersbook.netlib.RecipeLib;

import java.util.List;

public class LibRecipeListType extends com.google.gson.reflect.TypeToken<List<RecipeList.RecipeSummary>>{
    public LibRecipeListType(RecipeLib lib) {}
}
