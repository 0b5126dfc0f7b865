/*
 * Filters a recipe adapter's list by the text in a SearchView. Tapping the search icon copies the
 * adapter's current recipes into its filteredRecipes list. Each text change then rebuilds the
 * recipes list from that copy and notifies the adapter. A recipe is kept when its lowercased
 * search name contains the lowercased query, or when its dateString contains that query. For the
 * NET_RECIPES catalog no local filtering happens; only clearing the text reaches the activity.
 * Submitting always hands the query to the activity.
 */
package app.brewing;

import android.view.View;
import android.widget.SearchView;

import app.options.CatalogType;
import app.recipe.list.RecipeList;
import app.recipe.list.RecipeListAdapter;

import java.util.ArrayList;

public class BrewSearchListener implements SearchView.OnCloseListener, SearchView.OnQueryTextListener, View.OnClickListener {
    public SearchView searchView;
    public RecipeListAdapter adapter;
    public BrewSearchListener(SearchView searchView, RecipeListAdapter adapter) {
        this.adapter = adapter;
        searchView.setOnSearchClickListener(this);
        searchView.setOnQueryTextListener(this);
        this.searchView = searchView;
    }

    @Override
    public boolean onClose() {
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        adapter.activity.onSearchQueryChanged(query);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // In NET_RECIPES, typing returns true without filtering; only emptied text resets the
        // activity's query to empty.
        if (adapter.activity.catalog == CatalogType.NET_RECIPES) {
            if (newText.equals(""))
                adapter.activity.onSearchQueryChanged("");
            return true;
        }
        // Empty text restores the full copy and collapses the view back to its icon.
        if(newText.equals("")) {
            adapter.recipes.clear();
            adapter.recipes.addAll(adapter.filteredRecipes);
            adapter.notifyDataSetChanged();
            searchView.setIconified(true);
            return true;
        }
        // Only the query is lowercased for the date match, so a query of "jan" would not match a
        // dateString holding "Jan".
        newText = newText.toLowerCase();
        ArrayList<RecipeList.RecipeSummary> filteredList = new ArrayList<>();
        for(RecipeList.RecipeSummary recipe: adapter.filteredRecipes) {
            if(recipe.mSearchName.toLowerCase().contains(newText))
                filteredList.add(recipe);
            else
            if(recipe.dateString.contains(newText))
                filteredList.add(recipe);
        }
        new ArrayList<>();
        adapter.recipes.clear();
        adapter.recipes.addAll(filteredList);
        adapter.notifyDataSetChanged();
        return false;
    }

    @Override
    public void onClick(View view) {
        // Must run before any query, because every later filter reads from filteredRecipes as its
        // source.
        adapter.filteredRecipes.clear();
        adapter.filteredRecipes.addAll(adapter.recipes);
    }
}
