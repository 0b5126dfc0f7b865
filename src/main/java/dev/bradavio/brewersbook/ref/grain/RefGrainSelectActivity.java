/*
 * Shows the fermentables from MyApp.purchaseHelper as a searchable pick list, with a checkbox that
 * reloads it in pantry-only mode. onCreate opens the helper and fills the adapter before attaching
 * it to the list, search box and checkbox. onResume reopens the helper and reloads the potency and
 * color units from preferences.
 */
package dev.bradavio.brewersbook.ref.grain;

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
import app.options.ColorUnit;
import app.options.PotencyUnit;
import app.grain.edit.GrainAdapter;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;

public class RefGrainSelectActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    public RecyclerView recyclerView;
    public SearchView searchView;
    public CheckBox pantryCheckBox;
    public GrainAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp.purchaseHelper.open();

        setContentView(R.layout.ref_grain_list_form);
        setTitle(R.string.PickFermentable);

        // selectMode is set before the first load, which passes false, the same flag
        // onCheckedChanged sends for an unchecked box.
        adapter = new GrainAdapter<>(this);
        adapter.selectMode = 1;
        MyApp.purchaseHelper.loadGrains(adapter, false);

        recyclerView = findViewById(R.id.RefListView);
        recyclerView.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        searchView = findViewById(R.id.textSearch);
        // No reference to the listener is kept here; it is built only to link the search box with
        // this adapter.
        new FilterSearchListener(searchView, adapter);

        pantryCheckBox = findViewById(R.id.checkBoxPantry);
        pantryCheckBox.setOnCheckedChangeListener(this);

        FloatingActionButton flyButton = findViewById(R.id.flyButtonAdd);
        // The shared list layout has an add button, which this picker hides.
        flyButton.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        MyApp.purchaseHelper.open();
        // Both units are static fields on MyApp, so other screens read the values set here. A
        // missing preference falls back to "0", and a stored string that isn't a whole number
        // makes Integer.parseInt throw NumberFormatException.
        MyApp.potencyUnit = PotencyUnit.fromId(Integer.parseInt(MyApp.defaultPrefs.getString(getString(R.string.PREF_POTENCIAL_UNIT), "0")));
        MyApp.colorUnit = ColorUnit.fromId(Integer.parseInt(MyApp.defaultPrefs.getString(getString(R.string.PREF_GRAIN_COLOR), "0")));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // Reloads the list, limited to pantry items while the box is checked
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The list is emptied first, and notifyDataSetChanged runs last so the view redraws once,
        // after both the new rows and pantryOnly are in place.
        adapter.items.clear();
        MyApp.purchaseHelper.loadGrains(adapter, isChecked);
        adapter.pantryOnly = isChecked;
        adapter.notifyDataSetChanged();
    }
}
