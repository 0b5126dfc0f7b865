/*
 * Base for recipe tab holders: subclasses implement bind() to refresh their views, and expanded is
 * a per-holder flag.
 */
package app.recipe.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class RecipeTabHolder extends RecyclerView.ViewHolder
{
	public boolean expanded;

	public RecipeTabHolder(View itemView)
	{
		super(itemView);
	}

	public abstract void bind();
}
