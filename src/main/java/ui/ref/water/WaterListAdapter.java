/*
 * Lists water profiles in a RecyclerView. Each row shows the name and the six ion values as whole
 * numbers. A tap either returns the chosen profile's name and ions to the select activity as
 * result extras or opens the edit dialog in a RefActivity, and a long tap asks for delete
 * confirmation. selectMode is read when each holder is built for the long-press choice and again
 * at each tap, so it should be set before rows are created.
 */
package ui.ref.water;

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
import app.model.WaterProfile;
import app.options.ItemType;
import app.options.UnitSystem;
import app.ingredient.dialog.IngredientType;
import app.ingredient.dialog.RefListAdapter;

import dev.bradavio.brewersbook.R;
import dev.bradavio.brewersbook.ref.RefActivity;
import dev.bradavio.brewersbook.ref.water.RefWaterSelectActivity;

public class WaterListAdapter<T> extends RefListAdapter<T> {
    public final LayoutInflater inflater;
    // 1: pick an entry and return it to the calling activity
    public int selectMode = 0;

    public WaterListAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The ions are rounded to whole numbers for display only; the profile keeps its full
        // values, which are what the result extras carry.
        WaterProfile o = (WaterProfile) items.get(position);
        ((WaterViewHolder) holder).nameText.setText(o.mName);
        ((WaterViewHolder) holder).caText.setText(UnitSystem.toWholeString(o.Ca));
        ((WaterViewHolder) holder).mgText.setText(UnitSystem.toWholeString(o.Mg));
        ((WaterViewHolder) holder).naText.setText(UnitSystem.toWholeString(o.Na));
        ((WaterViewHolder) holder).clText.setText(UnitSystem.toWholeString(o.Cl));
        ((WaterViewHolder) holder).so4Text.setText(UnitSystem.toWholeString(o.SO4));
        ((WaterViewHolder) holder).hco3Text.setText(UnitSystem.toWholeString(o.HCO3));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params
        // while letting the RecyclerView attach it itself.
        View listItem = inflater.inflate(R.layout.ref_water_list_row,
                parent, false);
        return new WaterViewHolder(listItem);
    }

    public class WaterViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameText;
        public final TextView caText;
        public final TextView mgText;
        public final TextView naText;
        public final TextView clText;
        public final TextView so4Text;
        public final TextView hco3Text;
        public final LinearLayout rowLayout;

        /**
         * Being an inner class, the holder reads the adapter's selectMode, context and items
         * directly, so its listeners always act on the adapter's current list.
         */
        public WaterViewHolder(View itemView) {
            super(itemView);
            this.nameText = (TextView) itemView.findViewById(R.id.textName);
            this.caText = (TextView) itemView.findViewById(R.id.textCa);
            this.naText = (TextView) itemView.findViewById(R.id.textNa);
            this.mgText = (TextView) itemView.findViewById(R.id.textMg);
            this.clText = (TextView) itemView.findViewById(R.id.textCl);
            this.so4Text = (TextView) itemView.findViewById(R.id.textSO4);
            this.hco3Text = (TextView) itemView.findViewById(R.id.textHCO3);
            LinearLayout pantryLayout = itemView.findViewById(R.id.pantryLinear);

            rowLayout = (LinearLayout) itemView.findViewById(R.id.RefListRowLayout);
            rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In mode 1 the context must be a RefWaterSelectActivity, and in any other
                    // mode a RefActivity, or the cast throws.
                    if (selectMode == 1) {
                        Activity activity = (RefWaterSelectActivity) context;
                        // getAdapterPosition gives the row's position at the moment of the click,
                        // which stays correct after items move.
                        WaterProfile profile = (WaterProfile) items.get(getAdapterPosition());
                        Intent intent = new Intent();
                        // The caller reads the name and the lowercase ion keys. The profile's UUID
                        // is not sent, so the caller gets the values rather than a link to the
                        // stored profile.
                        intent.putExtra("name", profile.mName);
                        intent.putExtra("ca", profile.Ca);
                        intent.putExtra("mg", profile.Mg);
                        intent.putExtra("na", profile.Na);
                        intent.putExtra("cl", profile.Cl);
                        intent.putExtra("so4", profile.SO4);
                        intent.putExtra("hco3", profile.HCO3);
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    } else {
                        ((RefActivity) context).showDialog(getAdapterPosition(), IngredientType.WATER);
                    }
                }
            });
            // This is decided once per holder, so rows built in select mode never offer deletion,
            // even if selectMode changes later.
            if (selectMode == 0) {
                rowLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View arg0) {
                        DeleteConfirmDialog.getInstance().showDeleteConfirm(
                                context, getAdapterPosition(), ItemType.WATER_PROFILE, ((RefActivity)context));
                        // Returning true consumes the long press, so the click handler does not
                        // also fire for the same touch.
                        return true;
                    }
                });
            }
        }
    }
}
