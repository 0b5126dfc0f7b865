/*
 * Builds the hops tab of the recipe screen from an inflated view. It attaches the activity's hop
 * and other-ingredient adapters to two RecyclerViews and gives each list its own layout manager
 * and ItemTouchHelper for drag and swipe. The recycler and helper references are stored back on
 * the RecipeActivity so other code there can reach them. A TabLayout switches which of the two
 * groups is visible. Two floating buttons open the add dialogs, and text edits mark the recipe
 * busy and refresh it. The context must be a RecipeActivity, because every activity access casts
 * it.
 */
package app.recipe.hops;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import app.brewing.EditTextListener;
import app.options.UnitSystem;
import app.recipe.ui.RecipeTabHolder;
import app.recipe.ui.RowTouchCallback;

import dev.bradavio.brewersbook.R;
import dev.bradavio.brewersbook.recipe.Recipe;
import dev.bradavio.brewersbook.recipe.RecipeActivity;

public class HopsPanel extends RecipeTabHolder implements EditTextListener {

    public final LinearLayout hopsGroup;

    public final LinearLayout miscGroup;

    final public String weightLabel;

    final public Recipe recipe;

    final public TextView amountText;

    public final FloatingActionButton addHopButton;

    public final FloatingActionButton addOtherButton;

    public Context context;

    /**
     * The adapters are read from the activity when the panel is built, so hopList and otherList
     * must be set on it first.
     */
    public HopsPanel(Context context, View v) {
        super(v);
        this.context = context;
        recipe = ((RecipeActivity) context).recipe;
        weightLabel = ((RecipeActivity) context).getString(R.string.Weight);
        amountText = v.findViewById(R.id.textAmount);
        ((RecipeActivity)this.context).hopRecycler = v.findViewById(R.id.HopListView);
        ((RecipeActivity)this.context).hopRecycler.setAdapter(((RecipeActivity)this.context).hopList);
        ((RecipeActivity)this.context).otherRecycler = v.findViewById(R.id.OtherListView);
        ((RecipeActivity)this.context).otherRecycler.setAdapter(((RecipeActivity)this.context).otherList);
        // Each RecyclerView gets its own LinearLayoutManager, because one layout manager cannot be
        // attached to two RecyclerViews at once.
        LinearLayoutManager lm1 = new LinearLayoutManager(this.context);
        ((RecipeActivity)this.context).hopRecycler.setLayoutManager(lm1);
        LinearLayoutManager lm2 = new LinearLayoutManager(this.context);
        ((RecipeActivity)this.context).otherRecycler.setLayoutManager(lm2);
        hopsGroup = v.findViewById(R.id.groupHops);
        miscGroup = v.findViewById(R.id.groupMisc);
        // Each list gets a separate callback built around its own adapter, so drags and swipes in
        // one list act only on that list.
        RowTouchCallback touchCallBack = new RowTouchCallback(((RecipeActivity)this.context).hopList);
        ((RecipeActivity)this.context).hopTouchHelper = new ItemTouchHelper(touchCallBack);
        ((RecipeActivity)this.context).hopTouchHelper.attachToRecyclerView(((RecipeActivity)this.context).hopRecycler);
        RowTouchCallback touchCallBack2 = new RowTouchCallback(((RecipeActivity)this.context).otherList);
        ((RecipeActivity)this.context).otherTouchHelper = new ItemTouchHelper(touchCallBack2);
        ((RecipeActivity)this.context).otherTouchHelper.attachToRecyclerView(((RecipeActivity)this.context).otherRecycler);

        TabLayout tabLayout = v.findViewById(R.id.tabLayoutHop);
        TabLayout.OnTabSelectedListener listener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 shows hops and tab 1 shows the other ingredients. Any other position
                // leaves the visibility as it is.
                switch (tab.getPosition()) {
                    case 0:
                        hopsGroup.setVisibility(View.VISIBLE);
                        miscGroup.setVisibility(View.GONE);
                        break;

                    case 1:
                        hopsGroup.setVisibility(View.GONE);
                        miscGroup.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {  }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {  }
        };
        // register the tab listener only once
        tabLayout.addOnTabSelectedListener(listener);

        // Passes -1 where a row click passes the row's adapter position, so the dialog opens with
        // no existing item.
        addHopButton = v.findViewById(R.id.flyButtonAddHop);
        addHopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((RecipeActivity) HopsPanel.this.context).showHopDialog(-1);
            }
        });
        addOtherButton = v.findViewById(R.id.flyButtonAddOther);
        addOtherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((RecipeActivity) HopsPanel.this.context).showOtherDialog(-1);
            }
        });

        // Called here and again on every bind, so the unit label follows a change in the recipe's
        // unit system.
        updateAmountText();
    }

    @Override
    public void bind() {
        // Refreshes the unit label on each bind.
        updateAmountText();
        // notifyDataSetChanged runs only on the first bind after expanded is set, and then the
        // flag is cleared.
        if (expanded) {
            ((RecipeActivity) context).hopList.notifyDataSetChanged();
            // Clearing the flag stops later binds from reloading the whole hop list.
            expanded = false;
        }

    }

    @Override
    public void onTextEdited(EditText editText) {
        // The activity is passed as the busy listener here, while HopListAdapter casts the same
        // activity to BooleanListener.
        recipe.setBusy(true,  (RecipeActivity) context);
        ((RecipeActivity) context).refreshRecipe(true);
    }

    @Override
    public void onFocusLost(EditText editText) {

    }

    public final void updateAmountText() {
        // Joins the weight label and the small-weight unit label of the recipe's unit system with
        // ", ". For example, "Weight" and "g" give "Weight, g".
        amountText.setText(weightLabel + ", " + UnitSystem.smallWeightLabel(recipe.data.unit));
    }
}
