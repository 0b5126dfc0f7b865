/*
 * Shows a recipe's yeast entries as rows that can be dragged to reorder, swiped to delete and
 * tapped to edit. Moving swaps the two entries in items and marks the recipe busy; swiping removes
 * the entry, marks the recipe busy and asks the activity to recalculate and refresh. Binding
 * builds an HTML name for pitch steps with strain and attenuation, or uses the step name and time
 * for the others, adds the temperature in the recipe's unit, and shows the log date only for batch
 * recipes. The context must be a RecipeActivity that is also a BooleanListener, since both casts
 * are made on it.
 */
package app.recipe.yeast;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.brewing.BooleanListener;
import app.ingredient.dialog.RefListAdapter;
import app.model.Yeast;
import app.options.CatalogType;
import app.options.UnitSystem;
import app.options.yeast.YeastForm;
import app.options.yeast.YeastStep;
import app.recipe.ui.RowDragListener;
import app.recipe.ui.RowTouchListener;
import app.util.DateTimeUtils;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;
import dev.bradavio.brewersbook.recipe.Recipe;
import dev.bradavio.brewersbook.recipe.RecipeActivity;

import java.util.Collections;

public class YeastAdapter<T> extends RefListAdapter<Yeast> implements RowTouchListener {

    public final Recipe recipe;
    /** Used to inflate view layout. */
    public final LayoutInflater inflater;
    public String labelAttenu = MyApp.appContext.getString(R.string.Attenuation);

    /**
     * The recipe is taken from the RecipeActivity once, here, so busy marks go to the recipe that
     * was open when the adapter was built.
     */
    public YeastAdapter(Context context) {
        super(context);
        this.context = context;
        this.recipe = ((RecipeActivity) context).recipe;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Define actions to do when an item is moved.
     *
     * @param source      item to move.
     * @param destination item at the target position.
     */
    @Override
    public void onRowMoved(RecyclerView.ViewHolder
                                   source, RecyclerView.ViewHolder destination) {
        final int fromPosition = source.getAdapterPosition();
        final int toPosition = destination.getAdapterPosition();
        // Swapping in items before notifyItemMoved keeps the list order the same as the order on
        // screen; moving from position 2 to 1 exchanges those two entries.
        Collections.swap(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        recipe.setBusy(true, (BooleanListener) this.context);
    }

    /**
     * Define actions to do when an item is swiped.
     *
     * @param position of the swiping item.
     */
    @Override
    public void onRowSwiped(int position) {
        // The entry leaves items before the removal is announced, and recalcAndRefresh runs last,
        // once the list is already one shorter.
        items.remove(position);
        notifyItemRangeRemoved(position, 1);
        recipe.setBusy(true, (BooleanListener) this.context);
        ((RecipeActivity) this.context).recalcAndRefresh();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final Yeast f = items.get(position);
        String name = f.mStep.toString();
        String time = f.mTime + " " + f.mTimeUnit.toString();
        // Pitch steps replace the step name with the escaped yeast name, an optional grey italic
        // strain in parentheses, and the attenuation with one decimal and a percent sign; an empty
        // strain puts the comma straight after the name.
        if (f.mStep == YeastStep.PITCH) {
            String ye = f.mStrain.isEmpty() ? "" :
                    "<font color=#" + MyApp.greyTextColor + "> (<i>" + Html.escapeHtml(f.mStrain) + "</i>)";
            name = Html.escapeHtml(f.mName) + ye + ", <font color=#" + MyApp.greyTextColor + "><small>" +
                    UnitSystem.toOneDecimalString(f.mAttenu) + " %";
            // For pitch steps the time column shows the amount and its unit instead of a duration.
            time = f.mAmount + " " + f.mUnit.toString();
        }
        String temp = f.mTemp + " " + UnitSystem.temperatureLabel(((RecipeActivity) context).recipe.data.unit);

        YeastViewHolder vh = (YeastViewHolder) holder;
        vh.nameView.setText(Html.fromHtml(name));
        if (f.mStep == YeastStep.PITCH) {
            // Dry yeast and any other form get different icons, while every step other than a
            // pitch gets the clock icon.
            if (f.mForm == YeastForm.DRY) {
                vh.nameView.setForeground(context.getDrawable(R.drawable.ic_yeast_dry));
            }
            else {
                vh.nameView.setForeground(context.getDrawable(R.drawable.ic_yeast_liq));
            }
        }
        else {
            vh.nameView.setForeground(context.getDrawable(R.drawable.ic_glass_clock));
        }
        vh.tempView.setText(temp);
        vh.timeView.setText(time);

        // Only batch recipes have log dates worth showing, so the date group is hidden for every
        // other category.
        if (((RecipeActivity) context).recipe.category == CatalogType.BATCHES) {
            vh.dateGroup.setVisibility(View.VISIBLE);
            vh.logDateView.setText(DateTimeUtils.formatLocalDate(f.mLogDate));
        }
        else {
            vh.dateGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Return an item count.
     *
     * @return item count.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder
    onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recipe_tab_yeast_list_row, parent, false);
        return new YeastViewHolder(view);
    }

    /**
     * Describe line item view for the ListView: single line display.
     */
    public class YeastViewHolder extends RecyclerView.ViewHolder
            implements RowDragListener {

        public final TextView nameView;
        public final TextView tempView;
        public final TextView timeView;
        public final TextView logDateView;
        public final LinearLayout dateGroup;
        public final LinearLayout rowGroup;

        public YeastViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.textName);
            tempView = itemView.findViewById(R.id.textTemp);
            timeView = itemView.findViewById(R.id.textTime);
            final TextView amountView = itemView.findViewById(R.id.textAmount);
            logDateView = itemView.findViewById(R.id.textLogDate);
            dateGroup = itemView.findViewById(R.id.groupDate);

            rowGroup = itemView.findViewById(R.id.LinearRow);
            rowGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // open ingredient dialog when item clicked
                    ((RecipeActivity) outerAdapter().context).showYeastDialog(getAdapterPosition());
                }
            });
        }

        /**
         * Called when the item is selected as moving.
         */
        @Override
        public void onDragStarted() {
            // The light grey background marks the row being dragged until onDragFinished restores
            // the bordered cell drawable.
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        /**
         * Called when the user has finished moving the item.
         */
        @Override
        public void onDragFinished() {
            itemView.setBackgroundResource(R.drawable.border_cell_gray);
        }

        final YeastAdapter<T> outerAdapter() {
            return YeastAdapter.this;
        }

    }

}
