/*
 * Cancel button handler that cancels its owner's dialog without collecting or passing on any
 * result.
 */
package app.dialog;

import android.view.View;

public class CancelClickListener implements View.OnClickListener
{
	private final BaseEditDialog owner;

	public CancelClickListener(BaseEditDialog owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View view)
	{
		owner.dialog.cancel();
	}
}
