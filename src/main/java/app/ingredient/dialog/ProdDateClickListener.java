package app.ingredient.dialog;

import android.view.View;

import dev.bradavio.brewersbook.R;

public class ProdDateClickListener implements View.OnClickListener {
    public final ItemDialog dialog;

    public ProdDateClickListener(ItemDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Opens the picker at the current prodDate; the view id routes the result back through
     * onDateTimeSet.
     */
    public void onClick(View view) {
        this.dialog.itemHelper.showDatePicker(this.dialog.prodDate, R.id.editTextProdDate);
    }
}
