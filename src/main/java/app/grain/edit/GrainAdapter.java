/*
 * Lists grain records in a RecyclerView, and the same adapter serves both managing the catalog and
 * picking a grain for another screen. onCreateViewHolder inflates one row layout, and
 * onBindViewHolder fills it from the entry at that position in items. The name, potency and color
 * columns follow the global units in MyApp, and an icon shows the grain type, tinted by its SRM
 * color. Each GrainViewHolder wires its own click handlers: in pick mode a tap returns the grain
 * to the calling activity, and in manage mode a tap opens the edit dialog and a long press asks to
 * delete.
 */
package app.grain.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.brewing.SrmColors;
import app.dialog.DeleteConfirmDialog;
import app.ingredient.dialog.IngredientType;
import app.ingredient.dialog.RefListAdapter;
import app.model.Malt;
import app.options.ItemType;
import app.options.PotencyUnit;
import app.options.UnitSystem;
import app.util.DateTimeUtils;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;
import dev.bradavio.brewersbook.ref.RefActivity;
import dev.bradavio.brewersbook.ref.grain.RefGrainSelectActivity;

/**
 * Implementation of RefListAdapter for Grain
 */

public class GrainAdapter<T> extends RefListAdapter<T> {
    /**
     * Built once from the constructor's context and shared by every onCreateViewHolder call.
     */
    public final LayoutInflater inflater;

    /**
     * Adds nothing to Malt; bind and click code cast each element of items to this type, so items
     * must hold GrainItem instances or those casts throw ClassCastException.
     */
    public static class GrainItem extends Malt {
    }

    /**
     * A tap reads this value at click time, but the long-press delete is attached only when a
     * holder is created, so set it before any rows are inflated.
     */
    public int selectMode; // 0=Edit 1=Select

    public GrainAdapter(Context context) {
        super(context);
        selectMode = 0;
        inflater = LayoutInflater.from(context);
        this.context.getDrawable(R.drawable.ic_lme);
        this.context.getDrawable(R.drawable.ic_ear_rotate);
    }

    @Override
    public int getItemViewType(int pos) {
        // Every row uses the same layout, so onCreateViewHolder ignores the type argument.
        return 1;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View itemView = inflater.inflate(R.layout.ref_grain_list_row, parent, false);
        RecyclerView.ViewHolder vHold = new GrainViewHolder(itemView);
        return vHold;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        GrainViewHolder viewH = (GrainViewHolder) holder;
        // The cast assumes items holds GrainItem objects at every position.
        GrainItem entry = (GrainItem) items.get(pos);
        String potenVal;
        // The EDB unit shows the extract with a percent sign, e.g. 80.00%; any other unit shows
        // the PPG value with two decimals.
        if ((MyApp.potencyUnit == PotencyUnit.EDB))
            potenVal = UnitSystem.toTwoDecimalString(entry.mExtract) + "%";
        else
            potenVal = UnitSystem.toTwoDecimalString(entry.mPPG);

        String vend = entry.mSupplier;
        // An empty supplier adds nothing to the name, and a supplier "X" gives "Name (X)";
        // mSupplier must be non-null because isEmpty is called on it.
        vend = vend.isEmpty() ? "" : " (" + entry.mSupplier + ")";
        viewH.nameText.setText(entry.mName + vend);

        viewH.extractText.setText(potenVal);

        // Ordinal 1 shows the SRM value and ordinal 2 shows EBC; every other ordinal falls back to
        // Lovibond, all with one decimal place.
        switch (MyApp.colorUnit.ordinal()) {
            case 1:
                viewH.colorText.setText(UnitSystem.toOneDecimalString(entry.mColorSRM));
                break;
            case 2:
                viewH.colorText.setText(UnitSystem.toOneDecimalString(entry.mColorEBC));
                break;
            default:
                viewH.colorText.setText(UnitSystem.toOneDecimalString(entry.mColorL));
                break;
        }

        int resId;
        // Type ordinals 1 and 5 share the adjunct icon, 2 to 4 get their own icons, and any other
        // ordinal gets the default icon, so each branch sets a foreground.
        switch (entry.mType.ordinal()) {
            case 1:
            case 5:
                resId = R.drawable.ic_adjunct;
                viewH.nameText.setForeground(context.getDrawable(resId));
                break;
            case 2:
                resId = R.drawable.ic_sugar;
                viewH.nameText.setForeground(context.getDrawable(resId));
                break;
            case 3:
                resId = R.drawable.ic_lme;
                viewH.nameText.setForeground(context.getDrawable(resId));
                break;
            case 4:
                resId = R.drawable.ic_dme;
                viewH.nameText.setForeground(context.getDrawable(resId));
                break;
            default:
                resId = R.drawable.ic_ear_rotate;
                viewH.nameText.setForeground(context.getDrawable(resId));
        }
        // The tint always comes from the SRM value, whatever color unit the text shows.
        // Color.parseColor throws IllegalArgumentException if srmColor returns a string it cannot
        // parse.
        ColorStateList csl = ColorStateList.valueOf(Color.parseColor(SrmColors.srmColor(entry.mColorSRM)));
        viewH.nameText.setForegroundTintList(csl);

        // pantryOnly shows the stock amount and the dated pantry line; without it the whole pantry
        // block is GONE and takes no space.
        if (pantryOnly) {
            viewH.pantryLayout.setVisibility(View.VISIBLE);
            viewH.restText.setText(context.getString(R.string.InStock) + ": " + entry.mRest.toPlainString());
            viewH.dateText.setText(entry.mPantryDateType.toString() + ": " + DateTimeUtils.getLocalizedDate(entry.mPantryDate));
        } else {
            viewH.pantryLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Finds its views once, and binds its listeners once in the constructor rather than in
     * onBindViewHolder, so they resolve the row through getAdapterPosition when they fire.
     */
    public class GrainViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameText, colorText, extractText, restText, dateText;
        public final LinearLayout pantryLayout, rowLayout;

        public GrainViewHolder(View rootView) {
            super(rootView);

            nameText = rootView.findViewById(R.id.textRefGrainName);
            colorText = rootView.findViewById(R.id.textRefGrainColor);
            extractText = rootView.findViewById(R.id.textRefGrainExtract);
            restText = rootView.findViewById(R.id.textRest);
            dateText = rootView.findViewById(R.id.textProdDate);
            pantryLayout = rootView.findViewById(R.id.pantryLinear);

            rowLayout = rootView.findViewById(R.id.RefGrainListRowLayout);
            rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int pos = GrainViewHolder.this.getAdapterPosition();
                    // In pick mode the context must be a RefGrainSelectActivity. Type and category
                    // are sent as their spinner positions (getPos), not as enum values.
                    if (selectMode == 1) {
                        // Return the picked grain to the calling activity
                        RefGrainSelectActivity selectActivity = (RefGrainSelectActivity) GrainAdapter.this.context;
                        GrainItem entry = (GrainItem) items.get(pos);
                        Intent intent = new Intent();
                        intent.putExtra("uuid", entry.mUUID);
                        intent.putExtra("name", entry.mName);
                        intent.putExtra("supplier", entry.mSupplier);
                        intent.putExtra("extract", entry.mExtract);
                        intent.putExtra("moisture", entry.mMoisture);
                        intent.putExtra("ppg", entry.mPPG);
                        intent.putExtra("type", entry.mType.getPos());
                        intent.putExtra("cat", entry.mCat.getPos());
                        intent.putExtra("colorL", entry.mColorL);
                        intent.putExtra("colorSRM", entry.mColorSRM);
                        intent.putExtra("colorEBC", entry.mColorEBC);
                        selectActivity.setResult(Activity.RESULT_OK, intent);
                        selectActivity.finish();
                    } else {
                        // In manage mode the context must be a RefActivity; it opens the edit
                        // dialog for this row's position.
                        RefActivity refActivity = (RefActivity) GrainAdapter.this.context;
                        refActivity.showDialog(pos, IngredientType.GRAIN);
                    }
                }
            });

            //  Delete item only in Manage mode
            if (selectMode == 0) {
                // selectMode is read here, once, when the holder is built; the listener asks the
                // context, cast to RefActivity, to confirm deleting this position.
                rowLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        DeleteConfirmDialog.getInstance().showDeleteConfirm(GrainAdapter.this.context, getAdapterPosition(), ItemType.GRAIN, (RefActivity) GrainAdapter.this.context);
                        return true;
                    }
                });
            }
        }

    }
}
