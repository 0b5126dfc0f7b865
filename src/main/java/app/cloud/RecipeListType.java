/*
 * Gson type capture for recipe summary lists, used to parse server responses.
 */
package app.cloud;

import app.recipe.list.RecipeList;

import java.util.List;

public class RecipeListType extends com.google.gson.reflect.TypeToken<List<RecipeList.RecipeSummary>>{
    public RecipeListType(RecipeServerClient client) {}
}
