/*
 * Holds one reference list page: the constructor wires the page's RecyclerView to a RefListAdapter
 * with a vertical LinearLayoutManager, plus a floating add button, a search view and a pantry
 * check box. Toggling the box empties adapter.items, runs applyPantryFilter, stores the flag in
 * adapter.pantryOnly and redraws the list.
 */
package app.ingredient.dialog;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SearchView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.brewing.FilterSearchListener;

import dev.bradavio.brewersbook.R;
import dev.bradavio.brewersbook.ref.RefActivity;

public class RefViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {
    public RefListAdapter adapter;
    public Context context;
    public FloatingActionButton addButton;
    public RecyclerView recyclerView;
    public SearchView searchView;
    public CheckBox pantryCheckBox;
    public IngredientType type;

    public void applyPantryFilter(boolean pantryOnly) {
        throw null;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // items is emptied before applyPantryFilter runs, and pantryOnly is set only after it
        // returns, so the filter sees an empty list and the old flag.
        this.adapter.items.clear();
        applyPantryFilter(isChecked);
        this.adapter.pantryOnly = isChecked;
        this.adapter.notifyDataSetChanged();
    }

    public RefViewHolder(Context context, View refListLayout, RefListAdapter adapter) {
        super(refListLayout);
        this.context = context;
        this.adapter = adapter;
        RecyclerView recyclerView2 = (RecyclerView) refListLayout.findViewById(R.id.RefListView);
        this.recyclerView = recyclerView2;
        recyclerView2.setAdapter(this.adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.context);
        this.recyclerView.setLayoutManager(linearLayoutManager);
        // Redraws whatever the adapter already holds, such as a list loaded into it before this
        // holder was built.
        this.adapter.notifyDataSetChanged();
        FloatingActionButton floatingActionButton = (FloatingActionButton) refListLayout.findViewById(R.id.flyButtonAdd);
        this.addButton = floatingActionButton;
        // Position -1 asks RefActivity for a dialog on a new item of this holder's type; context
        // must be the RefActivity.
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                ((RefActivity) RefViewHolder.this.context).showDialog(-1, RefViewHolder.this.type);
            }
        });
        SearchView searchView2 = (SearchView) refListLayout.findViewById(R.id.textSearch);
        this.searchView = searchView2;
        // Built with the search view and the adapter; no reference to it is kept here.
        new FilterSearchListener(searchView2, this.adapter);
        CheckBox checkBox = (CheckBox) refListLayout.findViewById(R.id.checkBoxPantry);
        this.pantryCheckBox = checkBox;
        checkBox.setOnCheckedChangeListener(this);
    }
}
