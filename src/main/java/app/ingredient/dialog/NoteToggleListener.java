package app.ingredient.dialog;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import dev.bradavio.brewersbook.MyApp;

public class NoteToggleListener implements View.OnClickListener {
    public final ImageButton button;
    public final ItemDialog dialog;

    public NoteToggleListener(ItemDialog dialog, ImageButton button) {
        this.dialog = dialog;
        this.button = button;
    }

    /**
     * Toggles the note group between VISIBLE and GONE. The icon then follows the new
     * state: minus when shown, cross when hidden.
     */
    public void onClick(View view) {
        LinearLayout layout = this.dialog.groupNoteText;
        layout.setVisibility(layout.getVisibility() == View.VISIBLE ? View.GONE
                : View.VISIBLE);
        this.button.setImageDrawable(this.dialog.groupNoteText.getVisibility() == View.VISIBLE ?
                MyApp.minusIcon :
                MyApp.crossIcon);
    }
}
