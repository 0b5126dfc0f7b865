/*
 * Builds the recipe screen's seven tab panels. getItemViewType gives each position its own view
 * type, and onCreateViewHolder inflates the matching layout, builds the panel and stores it on a
 * RecipeActivity field so the activity can reach the live panel. onBindViewHolder only records
 * which holder sits at which position and refreshes nothing.
 */
package app.recipe.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.recipe.ui.carbon.CarbonationTab;
import app.recipe.editor.RecipeEditor;
import app.recipe.grain.WaterVolumesPanel;
import app.recipe.hops.HopsPanel;
import app.recipe.notes.NotesTab;
import recipe.ui.editor.WaterViewHolder;
import app.recipe.yeast.YeastPitchPanel;

import dev.bradavio.brewersbook.R;
import dev.bradavio.brewersbook.recipe.RecipeActivity;

import java.util.HashMap;
import java.util.Map;

/*
 * RecyclerView adapter for the recipe tabs.
 * Each tab is a single view holder; the adapter picks the layout and holder for each tab
 * and keeps the bound holders by position.
 */

public class RecipeTabsAdapter extends RecyclerView.Adapter
{
	public final LayoutInflater inflater;
	/**
	 * Positions 0 to 6 each have a view type; any position past 6 would fall back to type 0 in
	 * getItemViewType.
	 */
	public int tabCount = 7;
	public RecipeActivity recipeActivity;

	/**
	 * Keyed by adapter position; each bind overwrites the entry, so it holds the holder bound
	 * there most recently.
	 */
	public Map<Integer, RecyclerView.ViewHolder> viewHolders;

	public RecipeTabsAdapter(RecipeActivity context)
	{
		this.recipeActivity = context;
		inflater = LayoutInflater.from(context);
		viewHolders = new HashMap<>();
	}

	@Override
	public int getItemCount()
	{
		return tabCount;
	}

	@Override
	public int getItemViewType(int position)
	{
		if (position == 0) return 0;
		else if (position == 1) return 1;
		else if (position == 2) return 2;
		else if (position == 3) return 3;
		else if (position == 4) return 4;
		else if (position == 5) return 5;
		else if (position == 6) return 6;
		return 0;
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
	{
		// bind() on RecipeTabHolder is not called here; panels fill their own views, as
		// CarbonationTab does in its constructor.
		viewHolders.put(position, holder);
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		View view;

		// The editor is stored on the activity before setupUnitSpinner runs, and the spinner is
		// looked up inside this tab's layout.
		if (viewType == 0) {
			view = inflater.inflate(R.layout.recipe_tab_main, parent, false);
			recipeActivity.summaryFragment = new RecipeEditor(recipeActivity, view);
			Spinner unitSpinner = view.findViewById(R.id.spinnerUnits);
			recipeActivity.setupUnitSpinner(unitSpinner);
			return recipeActivity.summaryFragment;
		}
		else if (viewType == 1) {
			view = inflater.inflate(R.layout.recipe_tab_grain, parent, false);
			recipeActivity.overviewPanel = new WaterVolumesPanel(recipeActivity, view);
			// setupOverviewPanel runs only after overviewPanel holds the new panel.
			recipeActivity.setupOverviewPanel();
			return recipeActivity.overviewPanel;
		}

		else if (viewType == 3) {
			// Type 3 pairs the steps layout with a WaterViewHolder; it is tested after 1 and
			// before 2, and since the tests exclude each other the order does not matter.
			view = inflater.inflate(R.layout.recipe_tab_steps, parent, false);
			recipeActivity.waterPanel = new WaterViewHolder(recipeActivity, view);
			return recipeActivity.waterPanel;
		}

		else if (viewType == 2) {
			view = inflater.inflate(R.layout.recipe_tab_hop, parent, false);
			recipeActivity.hopsPanel = new HopsPanel(recipeActivity, view);
			return recipeActivity.hopsPanel;
		}

		else if (viewType == 4) {
			view = inflater.inflate(R.layout.recipe_tab_yeast, parent, false);
			recipeActivity.fermentationPanel = new YeastPitchPanel(recipeActivity, view);
			return recipeActivity.fermentationPanel;
		}

		else if (viewType == 5) {
			view = inflater.inflate(R.layout.recipe_tab_carbon, parent, false);
			recipeActivity.carbonationPanel = new CarbonationTab(recipeActivity, view);
			return recipeActivity.carbonationPanel;
		}

		else if (viewType == 6) {
			view = inflater.inflate(R.layout.recipe_tab_notes, parent, false);
			recipeActivity.notesPanel = new NotesTab(recipeActivity, view);
			return recipeActivity.notesPanel;
		}

		// Any other view type gets a grain-layout panel that, unlike the branches above, is not
		// stored on the activity.
		view = inflater.inflate(R.layout.recipe_tab_grain, parent, false);
		WaterVolumesPanel m = new WaterVolumesPanel(recipeActivity, view);
		return m;
	}
}
