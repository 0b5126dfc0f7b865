/*
 * Dismiss listener set by ItemDialog; it keeps no reference, and onDismiss does nothing.
 */
package app.ingredient.dialog;

import android.content.DialogInterface;

public class DialogDismissListener implements DialogInterface.OnDismissListener {

    public DialogDismissListener(ItemDialog dialog) {
    }

    public void onDismiss(DialogInterface dialogInterface) {
    }
}
