/*
 * Callbacks a view holder implements to react when dragging its row begins and ends.
 */
package app.recipe.ui;

public interface RowDragListener
{
	void onDragStarted();

	void onDragFinished();
}
