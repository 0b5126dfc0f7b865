/*
 * Binds pantry entries to list rows. onCreateViewHolder inflates one row layout into a
 * PantryViewHolder. onBindViewHolder casts each entry of the inherited items list to PantryItem,
 * picks an icon from its item type and subtype id, and fills the name, stock and date text. The
 * icon is drawn as the name view's foreground, and only grain rows get a colour tint.
 */
package app.pantry;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.brewing.SrmColors;
import app.ingredient.dialog.RefListAdapter;
import app.options.ItemType;
import app.options.adjunct.AdjunctType;
import app.grain.GrainType;
import app.options.yeast.YeastForm;
import app.util.DateTimeUtils;

import dev.bradavio.brewersbook.R;

public class PantryAdapter<T> extends RefListAdapter<T>
{
	public final LayoutInflater inflater;
	/**
	 * waterProfileDrawable and hopDrawable are loaded once in the constructor and reused for every
	 * WATER_PROFILE and HOP row, while the other icons are fetched from the context on each bind.
	 */
	public final Drawable waterProfileDrawable;
	public Drawable hopDrawable;


	/**
	 * Looks up the row's text views once per inflated row, so binding does not search the layout
	 * again; nameView carries the type icon as its foreground.
	 */
	public class PantryViewHolder extends RecyclerView.ViewHolder
	{
		public final TextView nameView, restView, dateView;

		public PantryViewHolder(View itemView)
		{
			super(itemView);

			nameView = itemView.findViewById(R.id.textName);
			TextView refNameView = itemView.findViewById(R.id.textRefGrainColor);
			TextView refStyleView = itemView.findViewById(R.id.textRefGrainExtract);
			restView = itemView.findViewById(R.id.textRest);
			dateView = itemView.findViewById(R.id.textProdDate);
		}
	}

	public PantryAdapter(Context context)
	{
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(context);
		Drawable grainDrawable = context.getDrawable(R.drawable.ic_ear_rotate);
		hopDrawable = context.getDrawable(R.drawable.ic_hop);
		Drawable adjunctDrawable = context.getDrawable(R.drawable.ic_spice);
		Drawable yeastDrawable = context.getDrawable(R.drawable.ic_yeast_c);
		waterProfileDrawable = context.getDrawable(R.drawable.ic_wagent);
	}

	@Override
	public int getItemCount()
	{
		return items.size();
	}

	/**
	 * Every row reports view type 1, so all rows share one holder pool and onCreateViewHolder
	 * never branches on the type.
	 */
	@Override
    public int getItemViewType(int position) {
        return 1;
    }

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
	{
        // The list must hold PantryItem objects whatever T is; any other element makes this cast
        // throw ClassCastException.
        PantryItem item = (PantryItem) items.get(position);
        if (item.type == ItemType.GRAIN) {
            // Grain rows are tinted with the colour string SrmColors.srmColor returns for
            // item.amount; Color.parseColor throws IllegalArgumentException if it cannot parse
            // that string.
            ColorStateList colors = ColorStateList.valueOf(Color.parseColor(SrmColors.srmColor(item.amount)));

            // ADJUNCT and any grain subtype the switch does not name fall to the adjunct icon.
            switch(GrainType.fromId(item.subtype)) {
				case GRAIN:
					((PantryViewHolder) holder).nameView.setForeground(context.getDrawable(R.drawable.ic_ear_rotate));
					break;
				case SUGAR:
					((PantryViewHolder) holder).nameView.setForeground(context.getDrawable(R.drawable.ic_sugar));
					break;
				case LE:
					((PantryViewHolder) holder).nameView.setForeground(context.getDrawable(R.drawable.ic_lme));
					break;
				case DE:
					((PantryViewHolder) holder).nameView.setForeground(context.getDrawable(R.drawable.ic_dme));
					break;
				case ADJUNCT:
				default:
					((PantryViewHolder) holder).nameView.setForeground(context.getDrawable(R.drawable.ic_adjunct));
					break;
            }
            ((PantryViewHolder) holder).nameView.setForegroundTintList(colors);
        }
    			else if (item.type == ItemType.HOP) {

            ((PantryViewHolder) holder).nameView.setForeground(hopDrawable);
            ((PantryViewHolder) holder).nameView.setForegroundTintList(null);

		}
        else if (item.type == ItemType.OTHER) {
			// Subtype ids not listed below, and OTHER, get the generic "other" icon.
			AdjunctType adj = AdjunctType.fromId(item.subtype);
			// Rows are recycled, so this branch, like the hop, yeast and water-profile branches,
			// clears any tint a grain row left on nameView.
			Drawable d = context.getDrawable(R.drawable.ic_spice);
            switch(adj) {
                case HERB:
					d = context.getDrawable(R.drawable.ic_herb);
					break;
                case FLAVOR:
					d = context.getDrawable(R.drawable.ic_flavor);
					break;
                case SPICE:
					d = context.getDrawable(R.drawable.ic_spice);
					break;
				case WAGENT:
					d = context.getDrawable(R.drawable.ic_wagent);
					break;
                case OTHER:
                default:
					d = context.getDrawable(R.drawable.ic_other);
					break;
			}
            ((PantryViewHolder) holder).nameView.setForeground(d);
			((PantryViewHolder) holder).nameView.setForegroundTintList(null);
        }
        else if (item.type == ItemType.YEAST) {
			YeastForm yeastForm = YeastForm.fromId(item.subtype);
			Drawable ylDrawable = context.getDrawable(R.drawable.ic_yeast_liq);
			Drawable d = ylDrawable;
			// Only DRY gets the dry icon; any other form value keeps the liquid icon.
			if (yeastForm == YeastForm.DRY) {
				d = context.getDrawable(R.drawable.ic_yeast_dry);
			}
			((PantryViewHolder) holder).nameView.setForeground(d);
			((PantryViewHolder) holder).nameView.setForegroundTintList(null);
        }
        else if (item.type == ItemType.WATER_PROFILE) {
            ((PantryViewHolder) holder).nameView.setForeground(waterProfileDrawable);
            ((PantryViewHolder) holder).nameView.setForegroundTintList(null);
        }

		((PantryViewHolder) holder).nameView.setText(item.mName);
		((PantryViewHolder) holder).restView.setText(context.getString(R.string.InStock) + ": " + item.mRest.toPlainString());
		((PantryViewHolder) holder).dateView.setText(item.mPantryDateType.toString() + ": " + DateTimeUtils.getLocalizedDate(item.mPantryDate));
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// attachToRoot is false because RecyclerView attaches the row itself; passing parent still
		// lets the row's layout parameters be resolved.
		View view = inflater.inflate(R.layout.main_pantry_list_row, parent, false);
		PantryViewHolder pantryViewHolder = new PantryViewHolder(view);
		return pantryViewHolder;
	}
}
