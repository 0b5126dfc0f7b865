/*
 * Shows the recipe's Malt list as RecyclerView rows and writes row edits, drags and swipes back
 * into the recipe. The constructor casts its context to GrainHost and RecipeActivity, so it must
 * be built from that activity, whose recipe it shares. A drag swaps two entries in items and in
 * the holders map, and a swipe removes an entry and asks the activity to recalculate. Typing in a
 * row's amount box parses the number into that Malt, reruns the recipe's grain totals and
 * mash-water calculation, and refreshes the activity's views.
 */
package app.recipe.grain;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.brewing.BooleanListener;
import app.brewing.SrmColors;
import app.ingredient.dialog.RefListAdapter;
import app.model.Malt;
import app.options.PotencyUnit;
import app.options.UnitSystem;
import app.recipe.ui.RowDragListener;
import app.recipe.ui.RowTouchListener;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;
import dev.bradavio.brewersbook.recipe.Recipe;
import dev.bradavio.brewersbook.recipe.RecipeActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class GrainListAdapter<T> extends RefListAdapter<Malt> implements RowTouchListener {

	public interface GrainHost {}
	public final LayoutInflater inflater;
	public final GrainHost host;
	/**
	 * Maps an adapter position to the holder last bound or dragged there; entries are written in
	 * onBindViewHolder and exchanged in onRowMoved.
	 */
	public Map<Integer, RecyclerView.ViewHolder> holders = new HashMap<>();
	/**
	 * Holds the position of the row whose name was last clicked or whose amount was last edited.
	 */
	public int selectedPosition;
	public Recipe recipe;

	public GrainListAdapter(Context context) {
		super(context);
		// Both casts throw ClassCastException unless the context is a RecipeActivity that also
		// implements GrainHost.
		host = (GrainHost)this.context;
		recipe = ((RecipeActivity)this.context).recipe;
		inflater = LayoutInflater.from(context);
		registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onItemRangeChanged(int positionStart, int itemCount) {	}
			@Override
			public void onItemRangeInserted(int positionStart, int itemCount) {	}
			@Override
			public void onItemRangeRemoved(int positionStart, int itemCount) {	}
		});
	}

	@Override
	public void onRowMoved(RecyclerView.ViewHolder viewHolderFrom, RecyclerView.ViewHolder viewHolderTo) {
		int posFrom = viewHolderFrom.getAdapterPosition();
		int posTo = viewHolderTo.getAdapterPosition();
		// The list is swapped before notifyItemMoved so the data matches what RecyclerView is
		// told; dragging row 0 onto row 1 exchanges items 0 and 1, and holders then maps 1 to the
		// dragged holder and 0 to the other.
		Collections.swap(items, posFrom, posTo);
		notifyItemMoved(posFrom, posTo);
		holders.put(posTo, viewHolderFrom);
		holders.put(posFrom, viewHolderTo);
		recipe.setBusy(true, (BooleanListener) context);
	}

	@Override
	public void onRowSwiped(int pos) {
		// Removing before notifyItemRemoved shifts every later row up by one, so recalcAndRefresh
		// works on the shortened list.
		items.remove(pos);
		notifyItemRemoved(pos);
		recipe.setBusy(true, (BooleanListener) context);
		((RecipeActivity) context).recalcAndRefresh();
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public int getItemViewType(int pos) { return 1; }

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		Malt malt = items.get(position);
		// icon by malt type
		switch (malt.mType.ordinal()) {
			case 0:
				((GrainViewHolder)holder).nameText.setForeground(context.getDrawable(R.drawable.ic_ear_rotate));
				break;
			case 2:
				((GrainViewHolder)holder).nameText.setForeground(context.getDrawable(R.drawable.ic_sugar));
				break;
			case 3:
				((GrainViewHolder)holder).nameText.setForeground(context.getDrawable(R.drawable.ic_lme));
				break;
			case 4:
				((GrainViewHolder)holder).nameText.setForeground(context.getDrawable(R.drawable.ic_dme));
				break;
			default:
				((GrainViewHolder)holder).nameText.setForeground(context.getDrawable(R.drawable.ic_adjunct));
		}
		ColorStateList color = ColorStateList.valueOf(Color.parseColor(SrmColors.srmColor(malt.mColorSRM)));
		// The supplier is added in parentheses only when it is not empty.
		String supp = malt.mSupplier.isEmpty() ? malt.mName :
				malt.mName + " (" + malt.mSupplier + ")";
		// Potency is the extract percentage when the EDB unit is chosen, otherwise the PPG value.
		String potency = (MyApp.potencyUnit == PotencyUnit.EDB) ? UnitSystem.toTwoDecimalString(malt.mExtract)+"%" :
				UnitSystem.toTwoDecimalString(malt.mPPG);
		String colour;
		String colourStr;
		// colour in the unit chosen in the app settings
		switch (MyApp.colorUnit.ordinal()) {
			case 1:
				colourStr = malt.mColorSRM + " " + MyApp.srmLabel;
				break;
			case 2:
				colourStr = malt.mColorEBC + " " + MyApp.ebcLabel;
				break;
			default:
				colourStr = malt.mColorL + " " + MyApp.lovibondLabel;
		}
		// The grey, small styling begins after the name and covers both potency and colour.
		colour = supp + " <font color=#" + MyApp.greyTextColor + "><small>" + potency + ", " + colourStr;
		((GrainViewHolder)holder).nameText.setText(Html.fromHtml(colour));
		((GrainViewHolder)holder).nameText.setForegroundTintList(color);
		((GrainViewHolder)holder).amountEdit.setText(UnitSystem.toTwoDecimalString(malt.mAmount));
		((GrainViewHolder)holder).percentText.setText(UnitSystem.toOneDecimalString(malt.mPercent));
		holders.put(position, holder);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = inflater.inflate(R.layout.recipe_tab_grain_list_row, parent, false);
		return new GrainViewHolder(itemView);
	}

	public class GrainViewHolder extends RecyclerView.ViewHolder implements RowDragListener {
		public final TextView nameText;
		public final EditText amountEdit;
		public final TextView percentText;
		public GrainViewHolder(View v) {
			super(v);
			nameText = v.findViewById(R.id.textRecipeGrainName);
			amountEdit = v.findViewById(R.id.editRecipeGrainMassa);
			percentText = v.findViewById(R.id.textPercent);


			nameText.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									selectedPosition = getAdapterPosition();
									((RecipeActivity)context).showGrainDialog(getAdapterPosition());
								}
							});
			amountEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) { }

				@Override
				public void afterTextChanged(Editable s) {
					// setText during binding also fires afterTextChanged; the focus check keeps
					// those programmatic updates from being taken as user edits.
					if (amountEdit.isFocused()) {
						recipe.setBusy(true, (RecipeActivity) context);
						String sa = s.toString();
						selectedPosition = getAdapterPosition();
						Malt malt = items.get(getAdapterPosition());
						// Text that does not parse, including an empty box, gives an amount of
						// 0.0; "2.5" gives 2.5.
						try {
							malt.mAmount = Double.valueOf(sa);
						} catch (Throwable t) {
							malt.mAmount = 0.0;
						}
						// Grain totals come from the activity's grainList items, while mash water
						// uses this adapter's items, passing false where the water panel passes
						// true.
						recipe.calcGrainTotals(((RecipeActivity) context).grainList.items);
						recipe.calcMashWater(items, false);
						((RecipeActivity) context).refreshRecipe(true);
						((RecipeActivity) context).overviewPanel.refreshLabels();
					}
				}
			});
		}

		@Override
		public void onDragStarted() {
			// Grey background marks the row being dragged, and onDragFinished restores the border
			// drawable.
			itemView.setBackgroundColor(Color.LTGRAY);
		}

		@Override
		public void onDragFinished() {
			itemView.setBackgroundResource(R.drawable.border_cell_gray);
		}
	}
}
