/*
 * Handles a tap in the country dialog: it copies the chosen name into the hop editor's origin text
 * and records its index in originPos.
 */
package app.hop.ui;

import android.content.DialogInterface;

public class OriginPickListener implements DialogInterface.OnClickListener
{
    public final HopEditFragment owner;
    public final String[] origins;

    public OriginPickListener(HopEditFragment owner, String[] origins) {
        this.owner = owner;
        this.origins = origins;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // which indexes the same array the dialog was built from.
        owner.originTextInput.setText(origins[which]);
        owner.originPos = which;
    }

}
