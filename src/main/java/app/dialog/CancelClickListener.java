package app.dialog;

import android.view.View;

public class CancelClickListener implements View.OnClickListener
{
	private final BaseEditDialog owner;

	public CancelClickListener(BaseEditDialog bedVolumeDialog)
	{
		this.owner = bedVolumeDialog;
	}

	@Override
	public void onClick(View view)
	{
		// Closes without collecting a result or notifying the host.
		owner.dialog.cancel();
	}
}
