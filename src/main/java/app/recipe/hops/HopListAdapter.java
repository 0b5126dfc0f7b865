/*
 * Shows a recipe's hops as RecyclerView rows and writes row edits back into the Hop objects held
 * in the inherited items list. Each bind fills a title (name, origin, alpha and IBU), an editable
 * amount and a coloured usage-and-time line. Typing into a focused amount field stores the new
 * amount, asks the activity to refresh the recipe and redraws that row's title. Dragging swaps
 * list entries, and swiping removes one. Both mark the recipe busy. The context must be a
 * RecipeActivity that also implements BooleanListener, because it is cast to both.
 */
package app.recipe.hops;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.brewing.BooleanListener;
import app.hop.HopUsage;
import app.ingredient.dialog.RefListAdapter;
import app.model.Hop;
import app.options.UnitSystem;
import app.recipe.ui.RowDragListener;
import app.recipe.ui.RowTouchListener;
import util.android.res.color.ColorStrings;

import dev.bradavio.brewersbook.R;
import dev.bradavio.brewersbook.recipe.Recipe;
import dev.bradavio.brewersbook.recipe.RecipeActivity;

import java.util.ArrayList;
import java.util.Collections;

public class HopListAdapter<T> extends RefListAdapter<Hop> implements RowTouchListener {

    final public Recipe recipe;

    final public LayoutInflater inflater;

    /**
     * Kept so row callbacks and the view holder can cast it to RecipeActivity or BooleanListener
     * when they need the activity.
     */
    public Context context2;

    public final String minLabel;

    public final String dayLabel;

    /**
     * Placed straight after a '#' in the font tag that formatHopTitle builds.
     */
    public String greyTextColor = ColorStrings.fromColorRes(R.color.grey_text);

    /**
     * The cast fails with ClassCastException unless the context is a RecipeActivity. Both lists
     * start empty.
     */
    public HopListAdapter(Context context) {
        super(context);
        context2 = context;
        this.recipe = ((RecipeActivity) context).recipe;
        items = new ArrayList<>();
        filteredItems = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);

        // The labels are resolved once here, so binds do not look up string resources for each
        // row.
        minLabel = context2.getString(R.string.min);
        dayLabel = context2.getString(R.string.Day);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
            // There is a single view type, so onCreateViewHolder ignores viewType.
            return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Hop object = items.get(position);
        // Minutes are the default unit. Dry hop, bottling and kegging count in days, so a DRY_HOP
        // with mTime 5 reads as "5" followed by the day label.
        String timeUnit = minLabel;
        if (object.mUsage == HopUsage.DRY_HOP || object.mUsage == HopUsage.BOTTLING ||
            object.mUsage == HopUsage.KEGGING ) {
            timeUnit = dayLabel;
        }

        HopViewHolder h = (HopViewHolder) holder;
        h.nameView.setText(Html.fromHtml(formatHopTitle(object)));
        // Holds the attribute text for the font tag. Usages other than these three leave it empty,
        // which gives a font tag with no colour.
        String usageColor = "";
        if (object.mUsage == HopUsage.BOIL) {
            usageColor = "color=red";
        } else if (object.mUsage == HopUsage.DRY_HOP) {
            usageColor = "color=#9DFF00";
        } else if (object.mUsage == HopUsage.HOPSTAND) {
            usageColor = "color=#FFAE58";
        }

        // Only a hop stand gets "@" plus its whole-number temperature and the temperature label
        // for the recipe's unit system. For example, HOPSTAND with mTime 20 and mHSt 80 gives
        // "HOPSTAND 20 min@80" and then the label.
        String hopStand = object.mUsage == HopUsage.HOPSTAND ? "@" +
                UnitSystem.toWholeString(object.mHSt) +
                UnitSystem.temperatureLabel(((RecipeActivity) context2).recipe.data.unit) : "";


        String text = "<font " + usageColor + ">" + object.mUsage + "</font> " +
                UnitSystem.toWholeString(object.mTime) + " " + timeUnit + hopStand;
        // This programmatic setText fires the amount TextWatcher, but the watcher does nothing
        // while the field is unfocused.
        h.amountView.setText(Double.toString(object.mAmount));
        h.timeView.setText(Html.fromHtml(text));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recipe_tab_hop_list_row, parent, false);
        return new HopListAdapter.HopViewHolder(view);
    }

    /**
     * Builds HTML for Html.fromHtml. For example, "Saaz" from "CZ" with alpha 3.5 gives "Saaz (CZ)
     * 3.5 % " followed by the grey small IBU text. An empty origin drops the parentheses.
     */
    public final String formatHopTitle(Hop hop) {
        String res = hop.mName;
        if (!hop.mOriginString.isEmpty()) {
            res += " (" + hop.mOriginString + ")";
        }
        res += " ";
        res += hop.mAlfa + " % <font color=#" + greyTextColor + "><small>" +
                UnitSystem.toOneDecimalString(hop.mIBU) + " IBU";
        return res;
    }

    @Override
    public void onRowMoved(RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
        // Positions are read from the holders when the move happens, so repeated drags swap
        // neighbour by neighbour.
        int first = from.getAdapterPosition();
        int second = to.getAdapterPosition();
        // The backing list is swapped before notifyItemMoved, so the list and the rows keep the same order.
        Collections.swap(items, first, second);
        notifyItemMoved(first, second);
        // The context is also cast to BooleanListener here, so the activity has to implement it.
        recipe.setBusy(true, (BooleanListener) context2);
    }

    @Override
    public void onRowSwiped(int position) {
        // A swipe removes the hop; the recipe is then marked busy and recalculated.
        items.remove(position);
        // Removes exactly one row at the swiped position, matching the single items.remove.
        notifyItemRangeRemoved(position, 1);
        recipe.setBusy(true, (BooleanListener) context2);
        ((RecipeActivity) context2).recalcAndRefresh();
    }


    /**
     * An inner class, so it can reach items, context2 and formatHopTitle of its adapter.
     */
    public class HopViewHolder extends RecyclerView.ViewHolder implements RowDragListener {

        public final LinearLayout rowLayout;

        public final TextView nameView;

        public final TextView timeView;

        public final EditText amountView;

        public HopViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.textName);
            timeView = view.findViewById(R.id.textTime);
            amountView = view.findViewById(R.id.editAmount);
            rowLayout = view.findViewById(R.id.LinearRow);

            // Uses the holder's current adapter position, so the dialog opens the right hop even
            // after drags have reordered the rows.
            rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RecipeActivity) context2).showHopDialog(getAdapterPosition());
                }
            });

            amountView.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    // Only the user typing in the focused field writes back. The setText in
                    // onBindViewHolder happens unfocused and so cannot overwrite the hop.
                    if (amountView.isFocused()) {
                        String value = s.toString();
                        // Looks the hop up by the current position, which stays correct after
                        // moves.
                        Hop object = items.get(getAdapterPosition());
                        try {
                            // For example, "12.5" gives 12.5.
                            object.mAmount = Double.valueOf(value);
                        } catch (Throwable e) {
                            // empty or invalid input counts as zero
                            object.mAmount = 0.0;
                        }
                        ((RecipeActivity) context2).refreshRecipe(true);
                        // Only the title is redrawn with the new amount after the refresh.
                        // Rebinding the whole row would call setText on the amount field being
                        // typed into.
                        nameView.setText(Html.fromHtml(formatHopTitle(object)));
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {}
            });
        }

        @Override
        public void onDragStarted() {
            // Highlights the row while it is dragged. onDragFinished restores the bordered
            // background.
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onDragFinished() {
            itemView.setBackgroundResource(R.drawable.border_cell_gray);
        }
    }
}
