/*
 * Base adapter for reference lists: holds items and filteredItems, both starting empty, a
 * pantryOnly flag that RefViewHolder sets, and the InStock label read once from resources at
 * construction.
 */
package app.ingredient.dialog;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import dev.bradavio.brewersbook.R;

import java.util.ArrayList;
import java.util.List;

public abstract class RefListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<T> filteredItems;
    public List<T> items;
    public Context context;
    public boolean pantryOnly = false;

    public final String inStockLabel;

    public RefListAdapter(Context context) {

        this.context = context;
        context.getString(R.string.Date);
        inStockLabel = this.context.getString(R.string.InStock);
        this.items = new ArrayList<>();
        this.filteredItems = new ArrayList<>();
    }

}
