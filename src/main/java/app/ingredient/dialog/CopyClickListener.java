/*
 * Marks the open dialog as a new item: the first click sets position to -1 and appends the NewItem
 * string to the title, and later clicks change nothing.
 */
package app.ingredient.dialog;

import android.view.View;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;

public class CopyClickListener implements View.OnClickListener {
    public final ItemDialog dialog;

    public CopyClickListener(ItemDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View view) {
        if (this.dialog.position != -1) {
            this.dialog.position = -1;
            this.dialog.titleView.setText(this.dialog.titleView.getText() + " *(" + MyApp.appContext.getString(R.string.NewItem) + ")");
        }
    }
}
