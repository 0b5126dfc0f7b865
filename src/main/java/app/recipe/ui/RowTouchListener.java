/*
 * Receives row moves as the dragged and target holders, and swipes as an adapter position.
 */
package app.recipe.ui;

import androidx.recyclerview.widget.RecyclerView;

public interface RowTouchListener
{
	void onRowMoved(RecyclerView.ViewHolder firstViewHolder, RecyclerView.ViewHolder secondViewHolder);

	void onRowSwiped(int position);
}
