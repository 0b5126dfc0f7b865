/*
 * Shows mash steps as rows with a name, a time and a temperature, and lets the user edit the time
 * and temperature inline. Typing into a focused time or temperature field writes the parsed number
 * straight into that row's MashStep. It then marks the recipe busy and asks the activity to
 * recalculate. A data observer refreshes the recipe when rows are inserted or removed. Tapping a
 * step name opens the step dialog for that row, and a long press asks to delete it. The holder is
 * an inner class so its listeners can reach the adapter's items and callbacks.
 */
package recipe.ui.editor;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.brewing.EditTextListener;
import app.dialog.DeleteConfirmDialog;
import app.ingredient.dialog.RefListAdapter;
import app.model.MashStep;
import app.options.ItemType;
import app.options.UnitSystem;

import dev.bradavio.brewersbook.R;
import dev.bradavio.brewersbook.recipe.RecipeActivity;

import java.util.HashMap;

public class StepListAdapter<T> extends RefListAdapter<MashStep> implements EditTextListener {
    public final LayoutInflater inflater;
    public RecipeActivity activity;

    public StepListAdapter(Context context) {
        super(context);
        new HashMap<>();
        // The context must be a RecipeActivity, because the observer, the edit callbacks and both
        // click listeners all go through it.
        this.activity = (RecipeActivity) context;

        this.inflater = LayoutInflater.from(this.activity);
        // Inserted or removed rows refresh the recipe; changed rows do nothing.
        this.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {}
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                activity.refreshRecipe(true);
            }
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                activity.refreshRecipe(true);
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MashStep step = this.items.get(position);

        StepListAdapter.StepViewHolder viewHolder = (StepListAdapter.StepViewHolder)holder;
        int defaultStyle = StepViewHolder.DEFAULT_STYLE;
        // A step with an empty custom name shows its rest type's text instead; for example, mName
        // "" falls back to mStep.toString().
        String name = (step.mName.isEmpty()) ? step.mStep.toString() : step.mName;
        viewHolder.nameView.setText(name);
        // These setText calls fire the TextWatchers, but the watchers return early for unfocused
        // fields, so binding never writes back into the step.
        viewHolder.timeEdit.setText(Integer.toString(step.mTime));
        viewHolder.tempEdit.setText(UnitSystem.toOneDecimalString(step.mTemp));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.recipe_tab_steps_list_row, parent, false);
        return new StepListAdapter.StepViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * The editText argument is ignored, and both watchers pass null. Setting busy comes before the
     * recalculation.
     */
    @Override
    public void onTextEdited(EditText editText) {
        this.activity.recipe.setBusy(true, this.activity);
        this.activity.recalcAndRefresh();
    }

    @Override
    public void onFocusLost(EditText editText) {}

    public class StepViewHolder extends RecyclerView.ViewHolder {
        public static final int DEFAULT_STYLE = 0;
        public final TextView nameView;
        public final EditText timeEdit;
        public final EditText tempEdit;

        public StepViewHolder(View v) {
            super(v);
            this.nameView = v.findViewById(R.id.textName);
            this.timeEdit = v.findViewById(R.id.editTime);
            this.tempEdit = v.findViewById(R.id.editTemp);

            this.tempEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The focus check is what tells user typing apart from the programmatic setText in
                // onBindViewHolder.
                if (!tempEdit.isFocused()) return;
                String text = s.toString();
                getAdapterPosition();
                // The position is read when the text changes, not when the row is bound, so a
                // recycled holder edits the step it currently shows.
                MashStep step = items.get(getAdapterPosition());
                try {
                    // Any text that fails to parse stores 0; for example, "65.5" gives 65.5, while
                    // "" (a cleared field) or "-" gives 0.0.
                    step.mTemp = Double.valueOf(text);
                } catch (Throwable thr) {
                    step.mTemp = 0d;
                }

                onTextEdited(null);
            }
            });

            this.timeEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (!timeEdit.isFocused()) return;
                    String text = s.toString();
                    getAdapterPosition();
                    MashStep step = items.get(getAdapterPosition());
                    try {
                        // Only whole numbers parse here; for example, "60" gives 60, while "60.5"
                        // or "" throws and stores 0.
                        step.mTime = Integer.valueOf(text);
                    } catch (Throwable thr) {
                        step.mTime = 0;
                    }

                    onTextEdited(null);
                }
            });

            this.nameView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so the short-click listener below
                    // does not also fire.
                    DeleteConfirmDialog.getInstance().showDeleteConfirm(context, getAdapterPosition(), ItemType.STEP, (RecipeActivity)context);
                    return true;
                }
            });

            // This passes the holder's current adapter position, so the dialog opens on the step
            // this row shows now.
            this.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RecipeActivity) context).showStepDialog(getAdapterPosition());
                }
            });
        }
    }
}
