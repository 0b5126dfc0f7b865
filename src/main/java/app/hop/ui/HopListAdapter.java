/*
 * Shows hop entries as rows with name, type, alpha and origin flag, adding stock and pantry date
 * when pantryOnly is set. What a row tap does depends on mode: in mode 1 the hop is sent back as
 * an activity result and the activity closes, while any other mode opens the entry's dialog in
 * RefActivity. Long-press deletion exists only in mode 0. Rows look up their item by adapter
 * position at tap time.
 */
package app.hop.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.DeleteConfirmDialog;
import app.ingredient.dialog.IngredientType;
import app.ingredient.dialog.RefListAdapter;
import app.model.Hop;
import app.options.ItemType;
import app.options.UnitSystem;
import app.util.DateTimeUtils;

import dev.bradavio.brewersbook.R;
import dev.bradavio.brewersbook.ref.RefActivity;
import dev.bradavio.brewersbook.ref.hop.RefHopSelectActivity;

public class HopListAdapter<T> extends RefListAdapter<T> {

    public final LayoutInflater inflater;

    /**
     * Read by each holder: the long-press listener is attached only if mode is 0 when the holder
     * is built, so set mode before rows are created; later changes affect taps but not existing
     * holders.
     */
    public int mode;

    public HopListAdapter(Context context) {
        super(context);
        this.inflater = LayoutInflater.from(context);
        this.mode = 0;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // One row layout serves every item; onCreateViewHolder ignores viewType.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.ref_hop_list_row, parent, false);
        return new HopViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Hop hop = (Hop) items.get(position);
        HopViewHolder hopHolder = ((HopViewHolder)holder);
        hopHolder.nameText.setText(hop.mName);
        hopHolder.typeText.setText(hop.mType.toString());
        hopHolder.alfaText.setText(UnitSystem.toOneDecimalString(hop.mAlfa));
        hopHolder.flagImage.setImageDrawable(hop.mOrigin.getFlag());
        if (pantryOnly) {
            hopHolder.pantryLayout.setVisibility(View.VISIBLE);
            // toPlainString shows the stock amount without exponent notation.
            hopHolder.restText.setText(inStockLabel + ": " + hop.mRest.toPlainString());
            hopHolder.prodDateText.setText(hop.mPantryDateType.toString() + ": " + DateTimeUtils.getLocalizedDate(hop.mPantryDate));
        } else {
            hopHolder.pantryLayout.setVisibility(View.GONE);
        }
    }

    public class HopViewHolder extends RecyclerView.ViewHolder {

        public final TextView nameText;
        public final TextView alfaText;
        public final TextView typeText;
        public final TextView restText;
        public final TextView prodDateText;
        public final ImageView flagImage;
        public final LinearLayout pantryLayout;
        public final LinearLayout rowLayout;

        public HopViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.textName);
            alfaText = (TextView) itemView.findViewById(R.id.textAlfa);
            typeText = (TextView) itemView.findViewById(R.id.textType);
            restText = (TextView) itemView.findViewById(R.id.textRest);
            prodDateText = (TextView) itemView.findViewById(R.id.textProdDate);
            flagImage = (ImageView)itemView.findViewById(R.id.imageFlag);
            pantryLayout = (LinearLayout) itemView.findViewById(R.id.pantryLinear);
            rowLayout = (LinearLayout) itemView.findViewById(R.id.RefListRowLayout);

            rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In mode 1 the context must be a RefHopSelectActivity, otherwise a
                    // RefActivity; any other context fails the cast.
                    if (mode == 1) {
                        // Return the picked hop to the calling activity
                        Activity activity = (RefHopSelectActivity) context;
                        Hop hop = (Hop) items.get(getAdapterPosition());
                        Intent intent = new Intent();
                        intent.putExtra("uuid", hop.mUUID);
                        intent.putExtra("name", hop.mName);
                        intent.putExtra("origin", hop.mOrigin.toString());
                        intent.putExtra("alfa", hop.mAlfa);
                        // Form goes out as its spinner position and origin as its toString text,
                        // so the receiver must map them back.
                        intent.putExtra("form", hop.mForm.getPos());
                        intent.putExtra("harvest", hop.mHarvestDate);
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    } else {
                        ((RefActivity) context).showDialog(getAdapterPosition(), IngredientType.HOP);
                    }
                }
            });
            if (mode == 0) {
                rowLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Returning true consumes the long press, so no tap follows it.
                        DeleteConfirmDialog.getInstance().showDeleteConfirm(context, getAdapterPosition(), ItemType.HOP, (RefActivity) context);
                        return true;
                    }
                });
            }
        }

        @Override
        public String toString() {
            return super.toString();
        }

    }
}
