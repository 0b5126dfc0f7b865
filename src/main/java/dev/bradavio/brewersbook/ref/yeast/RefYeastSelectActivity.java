/*
 * Shows the yeasts from MyApp.purchaseHelper as a searchable pick list, with a checkbox that
 * reloads it in pantry-only mode. onCreate opens the helper, fills the adapter with the pantry
 * flag off, and then hooks up the list, search box and checkbox. onResume reopens the helper each
 * time the screen resumes.
 */
package dev.bradavio.brewersbook.ref.yeast;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SearchView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.brewing.FilterSearchListener;
import app.model.Yeast;
import app.ui.yeast.YeastAdapter;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;

public class RefYeastSelectActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    public RecyclerView recyclerView;
    public SearchView searchView;
    public CheckBox pantryCheckBox;
    /**
     * The adapter is typed to Yeast, so its items list holds Yeast objects.
     */
    public YeastAdapter<Yeast> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp.purchaseHelper.open();

        setContentView(R.layout.ref_yeast_list_form);
        setTitle(R.string.PickYeast);

        adapter = new YeastAdapter<>(this);
        // Like the hop picker, this adapter uses mode rather than selectMode, and it is set before
        // the first load, which passes false.
        adapter.mode = 1;
        MyApp.purchaseHelper.loadYeasts(adapter, false);

        recyclerView = findViewById(R.id.RefListView);
        recyclerView.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        searchView = findViewById(R.id.textSearch);
        // Only the link this object makes between the search box and the adapter matters here; no
        // reference to it is kept.
        new FilterSearchListener(searchView, adapter);

        pantryCheckBox = findViewById(R.id.checkBoxPantry);
        pantryCheckBox.setOnCheckedChangeListener(this);

        FloatingActionButton flyButton = findViewById(R.id.flyButtonAdd);
        // The add button from the layout is hidden on this picker.
        flyButton.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // Reloads the list, limited to pantry items while the box is checked
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The rows are emptied before reloading, and a single notifyDataSetChanged at the end
        // redraws the list once both the rows and pantryOnly are updated.
        adapter.items.clear();
        MyApp.purchaseHelper.loadYeasts(adapter, isChecked);
        adapter.pantryOnly = isChecked;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the screen resumes, reopening the helper that onCreate already opened.
        MyApp.purchaseHelper.open();
    }
}
