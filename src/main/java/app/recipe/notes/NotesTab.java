/*
 * Sets up the notes tab of a recipe screen. It holds a three-way tab strip that switches between a
 * log list, free notes and a tasting section, plus a seek bar and rating bar for the taste rating
 * and two text fields. All wiring happens in the constructor, which reads initial values from the
 * hosting RecipeActivity's recipe and stores the log RecyclerView on that activity. User edits
 * write into recipe.data and call recipe.setBusy, either directly from the seek bar or through the
 * EditTextListener callbacks that FieldBindingWatcher invokes.
 */
package app.recipe.notes;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import app.brewing.EditTextListener;
import app.brewing.FieldBindingWatcher;
import app.options.UnitSystem;
import app.recipe.ui.RecipeTabHolder;

import dev.bradavio.brewersbook.R;
import dev.bradavio.brewersbook.recipe.Recipe;
import dev.bradavio.brewersbook.recipe.RecipeActivity;

public class NotesTab extends RecipeTabHolder implements EditTextListener {

    public final Recipe recipe;
    public Context context;
    public final TextView tasteRatingText;
    public final EditText notesEdit;
    public final EditText tasteNotesEdit;
    public final RatingBar ratingBar;
    public final LinearLayout notesGroup;
    public final LinearLayout logGroup;
    public final LinearLayout tasteGroup;

    /**
     * The context must be a RecipeActivity; it is cast for the recipe, the log list, both buttons
     * and every setBusy call.
     */
    public NotesTab(Context context, @NonNull View tab) {
        super(tab);
        this.context = context;
        this.recipe = ((RecipeActivity) this.context).recipe;

        context.getString(R.string.Temp);
        context.getString(R.string.Elevation);
        context.getString(R.string.PressureSettings);
        context.getString(R.string.PrimingSugarAmount);
        context.getString(R.string.TableSugar);
        context.getString(R.string.CornSugar);
        context.getString(R.string.Dextrose);
        context.getString(R.string.BrawnSugar);
        context.getString(R.string.DME);
        context.getString(R.string.LME);

        this.notesGroup = itemView.findViewById(R.id.groupNotes);
        this.logGroup = itemView.findViewById(R.id.groupLogList);
        this.tasteGroup = itemView.findViewById(R.id.groupTaste);
        this.tasteRatingText = itemView.findViewById(R.id.textTasteRating);
        this.ratingBar = itemView.findViewById(R.id.ratingBar);

        // Config notes visual style.
        TabLayout tabPager = itemView.findViewById(R.id.tabLayoutNotes);
        // Tab 0 is the log tab according to the listener below; it is kept so its view can be
        // hidden depending on the recipe category.
        TabLayout.Tab notesTab = tabPager.getTabAt(0);

        // Only onTabSelected reacts. Positions 0 to 2 leave exactly one of the three groups
        // visible; any other position leaves visibility unchanged.
        TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {}

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        // Situation 0: Log selected.
                        notesGroup.setVisibility(View.GONE);
                        logGroup.setVisibility(View.VISIBLE);
                        tasteGroup.setVisibility(View.GONE);
                        break;
                    case 1:
                        // Situation 1: Notes selected.
                        notesGroup.setVisibility(View.VISIBLE);
                        logGroup.setVisibility(View.GONE);
                        tasteGroup.setVisibility(View.GONE);
                        break;
                    case 2:
                        // Situation 2: Taste selected.
                        notesGroup.setVisibility(View.GONE);
                        logGroup.setVisibility(View.GONE);
                        tasteGroup.setVisibility(View.VISIBLE);
                        break;
                    default:
                }
            }
        };
        // The listener is registered before the tab selection below, so selecting the second tab
        // there already runs the Notes case and shows the notes group.
        tabPager.addOnTabSelectedListener(tabListener);

        // Unless the recipe has the first category, hide the first tab and select the second one.
        if (recipe.category.ordinal() != 0) {
            notesTab.view.setVisibility(View.GONE);
            tabPager.selectTab(tabPager.getTabAt(1), true);
        } else {
            // No tab is selected in code on this path, so the groups keep the visibility given in
            // the layout until the user picks a tab.
            notesTab.view.setVisibility(View.VISIBLE);
        }

        SeekBar seekBar = itemView.findViewById(R.id.seekBar);

        // The listener is attached before setProgress loads the stored rating, so the isUser check
        // keeps that load from marking the recipe busy.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar progressBar, int i, boolean isUser) {
                // On change we are sure we need to update the recipe.
                if (isUser) {
                    // Progress is in tenths of a point: progress 35 gives a rating of 3.5, which
                    // then drives both the label and the rating bar.
                    recipe.data.tasteRating = i / 10.0f;
                    String s = UnitSystem.toOneDecimalString(recipe.data.tasteRating);
                    tasteRatingText.setText(s);
                    ratingBar.setRating(recipe.data.tasteRating);
                    recipe.setBusy(true, (RecipeActivity) context);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Put values to controls!
        seekBar.setProgress((int) (recipe.data.tasteRating * 10));
        // The seek bar above receives the rating times ten, truncated to int, so 3.47 loads as
        // progress 34, while the rating bar and label show the stored value itself.
        ratingBar.setRating(recipe.data.tasteRating);
        tasteRatingText.setText(UnitSystem.toOneDecimalString(recipe.data.tasteRating));

        this.notesEdit = itemView.findViewById(R.id.editNotes);
        notesEdit.setText(recipe.data.notes);

        this.tasteNotesEdit = itemView.findViewById(R.id.editTasteNotes);
        tasteNotesEdit.setText(recipe.data.tasteNote);

        // Bind text field watchers.
        new FieldBindingWatcher(notesEdit, FieldBindingWatcher.BindingType.STRING, null, "", this);
        // Both watchers report to this tab through onTextEdited and onFocusLost; neither watcher
        // instance is stored in a field.
        new FieldBindingWatcher(tasteNotesEdit, FieldBindingWatcher.BindingType.STRING, null, "", this);

        // Log Tab
        ((RecipeActivity) context).logRecycler = itemView.findViewById(R.id.LogList);
        // The RecyclerView is stored on the activity and given the activity's logList adapter, so
        // the activity holds both the view and its adapter.
        LinearLayoutManager logRecyclerLLM = new LinearLayoutManager(context);
        ((RecipeActivity) context).logRecycler.setLayoutManager(logRecyclerLLM);
        ((RecipeActivity) context).logRecycler.setAdapter(((RecipeActivity) context).logList);

        FloatingActionButton flyButtonAM = itemView.findViewById(R.id.flyButtonAdd);
        // Adding a log entry and printing the log are both handed to the activity; the add button
        // passes -1 to showLogDialog.
        flyButtonAM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RecipeActivity) context).showLogDialog(-1);
            }
        });

        FloatingActionButton flyButtonP = itemView.findViewById(R.id.flyButtonPrintLog);
        flyButtonP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RecipeActivity) context).printLog();
            }
        });
    }

    /**
     * All controls are filled in the constructor, so a rebind does nothing and does not reload the
     * fields from the recipe.
     */
    @Override
    public void bind() {
        // Nothing to bind.
    }

    @Override
    public void onTextEdited(EditText source) {
        // On text edited we are sure we need to update the recipe.
        recipe.setBusy(true, (RecipeActivity) context);
    }

    @Override
    public void onFocusLost(EditText source) {
        // On focus lost we are sure we need to update the recipe.
        recipe.setBusy(true, (RecipeActivity) context);
    }
}
