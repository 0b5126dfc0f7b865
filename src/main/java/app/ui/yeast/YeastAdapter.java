/*
 * Binds a list of yeast records to RecyclerView rows and routes row taps by mode. In mode 1 a tap
 * returns the chosen yeast's fields as a result to the selection activity and finishes it. In any
 * other mode a tap asks the hosting RefActivity to show the yeast dialog for that position, and in
 * mode 0 a long press also offers deletion. The items list, context and pantryOnly flag are
 * inherited from RefListAdapter and drive binding. The pantry block appears only when pantryOnly
 * is set.
 */
package app.ui.yeast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.DeleteConfirmDialog;
import app.ingredient.dialog.IngredientType;
import app.ingredient.dialog.RefListAdapter;
import app.model.Yeast;
import app.options.ItemType;
import app.util.DateTimeUtils;

import dev.bradavio.brewersbook.R;
import dev.bradavio.brewersbook.ref.RefActivity;
import dev.bradavio.brewersbook.ref.yeast.RefYeastSelectActivity;

import java.util.Locale;

public class YeastAdapter<T> extends RefListAdapter<T> {
	/**
	 * The click handler reads this at tap time, but the long-press handler is attached only when a
	 * holder is created. Changing mode later does not add or remove long-press handling on holders
	 * that already exist.
	 */
	public int mode;
	public final LayoutInflater inflater;

	public class YeastViewHolder extends RecyclerView.ViewHolder {
		public final TextView nameText, attenuText, restText, prodDateText;
		public final LinearLayout pantryLayout, rowLayout;

		public YeastViewHolder(View view) {
			super(view);
			nameText = view.findViewById(R.id.textName);
			attenuText = view.findViewById(R.id.textAttenu);
			restText = view.findViewById(R.id.textRest);
			prodDateText = view.findViewById(R.id.textProdDate);
			pantryLayout = view.findViewById(R.id.pantryLinear);
			rowLayout = view.findViewById(R.id.RefListRowLayout);
			rowLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//selection mode: hand the picked yeast back to the caller
					if (mode == 1) {
						// This cast assumes the context is a RefYeastSelectActivity whenever mode
						// is 1. Any other host makes it throw ClassCastException.
						RefYeastSelectActivity activity = (RefYeastSelectActivity) context;
						Yeast yeast = (Yeast) items.get(getAdapterPosition());
						Intent intent = new Intent();
						intent.putExtra("uuid", yeast.mUUID);
						intent.putExtra("name", yeast.mName);
						intent.putExtra("attenu", yeast.mAttenu);
						intent.putExtra("lab", yeast.mLab);
						intent.putExtra("strain", yeast.mStrain);
						// Enum fields travel as their getPos() values, so the receiver must map
						// them back with the matching position lookup.
						intent.putExtra("form", yeast.mForm.getPos());
						intent.putExtra("type", yeast.mType.getPos());
						intent.putExtra("floc", yeast.mFloc.getPos());
						activity.setResult(Activity.RESULT_OK, intent);
						activity.finish();
					} else {
						((RefActivity) context).showDialog(getAdapterPosition(), IngredientType.YEAST);
					}
				}
			});
			//if in browse mode, on long press allow for delete
			if (mode == 0) {
				rowLayout.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// The adapter position and ItemType.YEAST tell the confirm dialog which
						// entry to delete. The context is also cast to RefActivity, so the host
						// must be one.
						DeleteConfirmDialog.getInstance().showDeleteConfirm(context, getAdapterPosition(),
								ItemType.YEAST, ((RefActivity) context));
						return true;
					}
				});
			}
		}

	}

	public YeastAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		mode = 0;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final View view = inflater.inflate(R.layout.ref_yeast_list_row, parent, false);
		return new YeastViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder genericHolder, int i) {
		YeastViewHolder holder = (YeastViewHolder) genericHolder;
		Yeast yeast = (Yeast) items.get(i);

		String title = "";

		// Example: strain "S1", name "Ale" and lab "LabX" give " S1 - Ale (LabX)". An empty strain
		// drops the prefix together with its leading space, and an empty lab drops the
		// parentheses.
		if (!yeast.mStrain.isEmpty()) {
			title += " " + yeast.mStrain + " - ";
		}

		if (!yeast.mLab.isEmpty()) {
			title += yeast.mName + " (" + yeast.mLab + ")";
		} else {
			title += yeast.mName;
		}

		holder.nameText.setText(title);
		// Locale.ROOT keeps a dot as the decimal separator on every device locale, so an
		// attenuation of 75 shows as "75.0".
		holder.attenuText.setText(String.format(Locale.ROOT, "%.1f", yeast.mAttenu));

		// Only ordinal 0 of the form enum gets the dry icon. Every other form gets the liquid
		// icon.
		if (yeast.mForm.ordinal() != 0) {
			holder.nameText.setForeground(context.getDrawable(R.drawable.ic_yeast_liq));
		} else {
			holder.nameText.setForeground(context.getDrawable(R.drawable.ic_yeast_dry));
		}

		// The pantry block shows the in-stock amount and the pantry date labelled with its date
		// type. It is hidden with GONE, so it takes no space in the row.
		if (pantryOnly) {
			holder.pantryLayout.setVisibility(View.VISIBLE);
			String value = context.getString(R.string.InStock) + ": " + yeast.mRest.toPlainString();
			holder.restText.setText(value);
			holder.prodDateText.setText(yeast.mPantryDateType.toString() + ": " + DateTimeUtils.getLocalizedDate(yeast.mPantryDate));
		} else {
			holder.pantryLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
}
