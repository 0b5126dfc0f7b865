/*
 * Lists adjunct entries in a RecyclerView. onCreateViewHolder inflates a row and wraps it in an
 * OtherViewHolder, and onBindViewHolder fills that row from the Adjunct at its position, adding a
 * type icon and, when pantryOnly is set, stock and date lines. A tap either returns the chosen
 * entry to the select activity as result extras or opens the edit dialog in a RefActivity, and a
 * long tap asks for delete confirmation. selectMode is read when each holder is built, so it
 * should be set before rows are created.
 */
package ui.ref.other;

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
import app.model.Adjunct;
import app.options.ItemType;
import app.ingredient.dialog.IngredientType;
import app.ingredient.dialog.RefListAdapter;
import app.util.DateTimeUtils;

import dev.bradavio.brewersbook.R;
import dev.bradavio.brewersbook.ref.RefActivity;
import dev.bradavio.brewersbook.ref.other.RefOtherSelectActivity;

public class OtherListAdapter<T> extends RefListAdapter<T> {
    public final LayoutInflater inflater;
    // 1: pick an entry and return it to the calling activity
    public int selectMode = 0;

    public OtherListAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Adjunct o = (Adjunct) items.get(position);
        // Each listed type gets its own icon drawn over the name, and any type not listed here
        // falls through to the generic icon.
        switch (o.mType) {
            case HERB:
                ((OtherViewHolder) holder).nameText.setForeground(context.getDrawable(R.drawable.ic_herb));
                break;
            case SPICE:
                ((OtherViewHolder) holder).nameText.setForeground(context.getDrawable(R.drawable.ic_spice));
                break;
            case WAGENT:
                ((OtherViewHolder) holder).nameText.setForeground(context.getDrawable(R.drawable.ic_wagent));
                break;
            case FLAVOR:
                ((OtherViewHolder) holder).nameText.setForeground(context.getDrawable(R.drawable.ic_flavor));
                break;
            default:
                ((OtherViewHolder) holder).nameText.setForeground(context.getDrawable(R.drawable.ic_other));
        }
        ((OtherViewHolder) holder).nameText.setText(o.mName);
        ((OtherViewHolder) holder).typeText.setText(o.mType.toString());
        // The pantry section is hidden explicitly in the else branch because recycled rows may
        // still show it from an earlier bind.
        if (pantryOnly) {
            ((OtherViewHolder) holder).pantryLayout.setVisibility(View.VISIBLE);
            ((OtherViewHolder) holder).restText.setText(context.getString(R.string.InStock) + ": " + o.mRest.toPlainString());
            ((OtherViewHolder) holder).prodDateText.setText(o.mPantryDateType.toString() + ": " + DateTimeUtils.getLocalizedDate(o.mPantryDate));
        } else {
            ((OtherViewHolder) holder).pantryLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params
        // while letting the RecyclerView attach it itself.
        View listItem = inflater.inflate(R.layout.ref_other_list_row,
                parent, false);
        return new OtherViewHolder(listItem);
    }

    /**
     * Being an inner class, the holder reads the adapter's selectMode, context and items directly,
     * so its listeners always act on the adapter's current list.
     */
    public class OtherViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameText;
        public final TextView typeText;
        public final TextView restText;
        public final TextView prodDateText;
        public final LinearLayout pantryLayout;
        public final LinearLayout rowLayout;

        public OtherViewHolder(View itemView) {
            super(itemView);
            this.nameText = itemView.findViewById(R.id.textName);
            this.typeText = itemView.findViewById(R.id.textType);
            this.restText = itemView.findViewById(R.id.textRest);
            this.prodDateText = itemView.findViewById(R.id.textProdDate);
            this.pantryLayout  = itemView.findViewById(R.id.pantryLinear);

            rowLayout = itemView.findViewById(R.id.RefListRowLayout);
            rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // selectMode is checked at click time. In mode 1 the context must be a
                    // RefOtherSelectActivity, and in any other mode a RefActivity, or the cast
                    // throws.
                    if (selectMode == 1) {
                        Activity activity = (RefOtherSelectActivity) context;
                        // getAdapterPosition gives the row's position at the moment of the click,
                        // which stays correct after items move, unlike the position passed at bind
                        // time.
                        Adjunct entry = (Adjunct) items.get(getAdapterPosition());
                        Intent intent = new Intent();
                        // The caller reads the result through these three keys; the type is sent
                        // as its spinner position, not as a name.
                        intent.putExtra("uuid", entry.mUUID);
                        intent.putExtra("name", entry.mName);
                        intent.putExtra("type", entry.mType.getPos());
                        activity.setResult(Activity.RESULT_OK, intent);
                        // Finishing the picker hands the result back to the activity that started
                        // it.
                        activity.finish();
                    } else {
                        ((RefActivity) context).showDialog(getAdapterPosition(), IngredientType.OTHER);
                    }
                }
            });
            // This is decided once, when the holder is built: holders created while selectMode is
            // 1 never get a long-press handler, even if the mode changes later.
            if (selectMode == 0) {
                rowLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View arg0) {
                        DeleteConfirmDialog.getInstance().showDeleteConfirm(
                                context, getAdapterPosition(), ItemType.OTHER, ((RefActivity) context));
                        // Returning true consumes the long press, so the click handler does not
                        // also fire for the same touch.
                        return true;
                    }
                });
            }
        }
    }
}
