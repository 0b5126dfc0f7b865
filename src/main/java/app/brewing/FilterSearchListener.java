package app.brewing;

import android.view.View;
import android.widget.SearchView;

import app.ingredient.dialog.RefListAdapter;
import app.model.Ingredient;

import java.util.ArrayList;

public class FilterSearchListener implements SearchView.OnQueryTextListener, View.OnClickListener {
    public RefListAdapter filter;
    public FilterSearchListener(SearchView searchView, RefListAdapter listAdapter) {
        this.filter = listAdapter;
        searchView.setOnSearchClickListener(this);
        searchView.setOnQueryTextListener(this);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // filteredItems holds the snapshot copied from items when search opened; empty text
        // restores it.
        if(newText.equals("")) {
            filter.items.clear();
            filter.items.addAll(filter.filteredItems);
            filter.notifyDataSetChanged();
            return true;
        }
        newText = newText.toLowerCase();
        ArrayList<Ingredient> filteredList = new ArrayList<>();
        for(Object obj: filter.filteredItems) {
            try {
                obj.getClass().getField("mSearchName");
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            // Every entry in filteredItems must be an Ingredient, or this cast throws
            // ClassCastException.
            Ingredient ingredient = (Ingredient) obj;
            // Case-insensitive substring match; matches keep the order of filteredItems.
            if(ingredient.mSearchName.toLowerCase().contains(newText))
                filteredList.add(ingredient);
        }
        new ArrayList<>();
        filter.items.clear();
        filter.items.addAll(filteredList);
        filter.notifyDataSetChanged();
        return false;
    }

    @Override
    public void onClick(View view) {
        filter.filteredItems.clear();
        filter.filteredItems.addAll(filter.items);
    }
}
