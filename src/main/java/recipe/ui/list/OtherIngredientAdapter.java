/*
 * Lists a recipe's Adjunct items, with a type icon, name, type, amount and time on each row.
 * Dragging a row swaps two list entries and marks the recipe busy. Swiping a row removes it, marks
 * the recipe busy and asks the activity to recalculate. Tapping a row opens the activity's dialog
 * for that item at its current position. Each bind also records the holder in a map keyed by
 * position.
 */
package recipe.ui.list;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.brewing.BooleanListener;
import app.ingredient.dialog.RefListAdapter;
import app.model.Adjunct;
import app.recipe.ui.RowDragListener;
import app.recipe.ui.RowTouchListener;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;
import dev.bradavio.brewersbook.recipe.Recipe;
import dev.bradavio.brewersbook.recipe.RecipeActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class OtherIngredientAdapter<T> extends RefListAdapter<Adjunct> implements RowTouchListener {
    /**
     * This is a raw map from bound position to holder; a rebind overwrites an entry, and nothing
     * in this class removes entries.
     */
    public Map holders;
    public final LayoutInflater inflater;
    public final Recipe recipe;
    /**
     * Both labels are read once from the app context and reused in every bind.
     */
    public final String amountLabel, timeLabel;

    public OtherIngredientAdapter(Context context) {
        super(context);
        this.holders = new HashMap();
        this.context = context;
        // The context must be a RecipeActivity, and the recipe reference is captured once when the
        // adapter is built.
        this.recipe = ((RecipeActivity)this.context).recipe;
        this.inflater = LayoutInflater.from(this.context);
        this.amountLabel = MyApp.appContext.getString(R.string.Amount);
        this.timeLabel = MyApp.appContext.getString(R.string.Time);
    }

    @Override
    public void onRowMoved(RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
        // Both positions are read before the swap. Dragging row 2 onto row 3 swaps items 2 and 3,
        // then reports the move from 2 to 3.
        int fromPosition = from.getAdapterPosition();
        int toPosition = to.getAdapterPosition();
        Collections.swap(this.items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        // Beyond RecipeActivity, the context must also implement BooleanListener, or this cast
        // throws.
        this.recipe.setBusy(true, (BooleanListener) this.context);
    }

    @Override
    public void onRowSwiped(int position) {
        this.items.remove(position);
        // The list entry is removed before the notify call, so the RecyclerView's count and the
        // list stay in step; busy is then set before the recalculation.
        notifyItemRangeRemoved(position, 1);
        this.recipe.setBusy(true, (BooleanListener) this.context);
        ((RecipeActivity) this.context).recalcAndRefresh();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Adjunct other = this.items.get(position);
        // Icon chosen by the ordinal of the adjunct type
        switch (other.mType.ordinal()) {
            case 0:
                ((OtherIngredientAdapter.OtherIngredientViewHolder)holder).nameView.setForeground(this.context.getDrawable(R.drawable.ic_flavor));
                break;
            case 1:
                ((OtherIngredientAdapter.OtherIngredientViewHolder)holder).nameView.setForeground(this.context.getDrawable(R.drawable.ic_spice));
                break;
            case 3:
                ((OtherIngredientAdapter.OtherIngredientViewHolder)holder).nameView.setForeground(this.context.getDrawable(R.drawable.ic_herb));
                break;
            case 4:
                ((OtherIngredientAdapter.OtherIngredientViewHolder)holder).nameView.setForeground(this.context.getDrawable(R.drawable.ic_wagent));
                break;
            default:
                ((OtherIngredientAdapter.OtherIngredientViewHolder)holder).nameView.setForeground(this.context.getDrawable(R.drawable.ic_other));
        }

        OtherIngredientAdapter.OtherIngredientViewHolder viewHolder = (OtherIngredientAdapter.OtherIngredientViewHolder)holder;
        viewHolder.nameView.setText(other.mName);
        viewHolder.typeView.setText(other.mType.toString());
        // Double.toString keeps the raw form, so an amount of 2.0 shows as "2.0", not "2". The
        // unit's toString follows after a space.
        viewHolder.amountView.setText(this.amountLabel + ": " + Double.toString(other.mAmount) + " " + other.mUnit.toString());
        viewHolder.timeView.setText(this.timeLabel + ": " + Double.toString(other.mTime) + " " + other.mTimeUnit.toString());
        // The int position is autoboxed as the map key, so a later bind at the same position
        // replaces the earlier holder.
        this.holders.put(position, holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.recipe_other_list_row, parent, false);
        return new OtherIngredientAdapter.OtherIngredientViewHolder(view);
    }

    /**
     * Gives row-level drag feedback: a light gray background while the row is dragged, then the
     * bordered cell drawable again when the drag finishes.
     */
    public class OtherIngredientViewHolder extends RecyclerView.ViewHolder implements RowDragListener {
        public final LinearLayout rowLayout;
        public final TextView nameView;
        public final TextView typeView;
        public final TextView amountView;
        public final TextView timeView;

        public OtherIngredientViewHolder(View v) {
            super(v);
            this.nameView = v.findViewById(R.id.textName);
            this.typeView = v.findViewById(R.id.textType);
            this.amountView = v.findViewById(R.id.textAmount);
            this.timeView = v.findViewById(R.id.textTime);
            this.rowLayout = v.findViewById(R.id.LinearRow);
            // Set once per holder, so the position passed to the dialog comes from getAdapterPosition() at click
            // time, not from bind time.
            this.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RecipeActivity) OtherIngredientAdapter.this.context).showOtherDialog(OtherIngredientViewHolder.this.getAdapterPosition());
                }
            });
        }

        @Override
        public void onDragStarted() {
            this.itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onDragFinished() {
            this.itemView.setBackgroundResource(R.drawable.border_cell_gray);
        }
    }
}
