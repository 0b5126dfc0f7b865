/*
 * Filters a RefListAdapter's items from a SearchView query. Tapping the search icon copies the
 * current items into filteredItems. Each text change rebuilds items from that copy, keeping the
 * entries whose lowercased mSearchName contains the lowercased query, then notifies the adapter.
 * Empty text restores the copy, and submitting does nothing beyond returning false.
 */
package app.brewing;

import android.view.View;
import android.widget.SearchView;

import app.ingredient.dialog.RefListAdapter;
import app.model.Ingredient;

import java.util.ArrayList;

public class FilterSearchListener implements SearchView.OnQueryTextListener, View.OnClickListener {
    public RefListAdapter adapter;
    public FilterSearchListener(SearchView searchView, RefListAdapter listAdapter) {
        this.adapter = listAdapter;
        searchView.setOnSearchClickListener(this);
        searchView.setOnQueryTextListener(this);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if(newText.equals("")) {
            adapter.items.clear();
            adapter.items.addAll(adapter.filteredItems);
            adapter.notifyDataSetChanged();
            return true;
        }
        newText = newText.toLowerCase();
        ArrayList<Ingredient> filteredList = new ArrayList<>();
        for(Object obj: adapter.filteredItems) {
            try {
                // A missing field is only logged here; the cast below throws for any element that
                // is not an Ingredient.
                obj.getClass().getField("mSearchName");
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            Ingredient ingredient = (Ingredient) obj;
            if(ingredient.mSearchName.toLowerCase().contains(newText))
                filteredList.add(ingredient);
        }
        new ArrayList<>();
        adapter.items.clear();
        adapter.items.addAll(filteredList);
        adapter.notifyDataSetChanged();
        return false;
    }

    @Override
    public void onClick(View view) {
        // Every later query filters from this copy, so it must be taken before typing starts.
        adapter.filteredItems.clear();
        adapter.filteredItems.addAll(adapter.items);
    }
}
