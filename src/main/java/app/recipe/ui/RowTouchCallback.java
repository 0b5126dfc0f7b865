/*
 * Lets list rows be dragged vertically and swiped sideways through ItemTouchHelper. Moves and
 * swipes go to a RowTouchListener, and drag start and end go to holders implementing
 * RowDragListener.
 */
package app.recipe.ui;

import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import dev.bradavio.brewersbook.R;

public class RowTouchCallback extends ItemTouchHelper.Callback
{
	public final RowTouchListener listener;

	public RowTouchCallback(RowTouchListener listener)
	{
		this.listener = listener;
	}

	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
	{
		return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
	{
		listener.onRowMoved(viewHolder, target);
		// Returning true reports the move as done, so onRowMoved has to reorder the data and
		// notify the adapter itself.
		return true;
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
	{
		listener.onRowSwiped(viewHolder.getAdapterPosition());
	}

	@Override
	public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState)
	{
		super.onSelectedChanged(viewHolder, actionState);
		if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder instanceof RowDragListener)
		{
			((RowDragListener) viewHolder).onDragStarted();
		}
	}

	/**
	 * Restores the elevation ItemTouchHelper saved under its tag and clears the offsets. It then
	 * casts without an instanceof check, so every holder used here must implement RowDragListener.
	 */
	@Override
	public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
	{
		View itemView = viewHolder.itemView;

		Object tag = itemView.getTag(R.id.item_touch_helper_previous_elevation);
		if(tag instanceof Float)
		{
			itemView.setElevation((float) tag);
		}
		itemView.setTag(R.id.item_touch_helper_previous_elevation, null);

		itemView.setTranslationX(0f);
		itemView.setTranslationY(0f);

		((RowDragListener) viewHolder).onDragFinished();
	}
}
