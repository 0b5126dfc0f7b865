package app.cloud;

import app.recipe.list.RecipeList;

import java.util.List;

/**
 * Fixes the generic type List<RecipeList.RecipeSummary>; the client argument is ignored.
 */
public class RecipeListType extends c.b.b.d0.a<List<RecipeList.RecipeSummary>>{
    public RecipeListType(RecipeServerClient client) {}
}
