/*
 * Puts the supplier picked from the list dialog into the owning grain dialog's supplier field.
 */
package app.grain.edit;

import android.content.DialogInterface;

public class SupplierPickListener implements DialogInterface.OnClickListener {

    public final GrainEditDialog owner;
    public final String[] suppliers;

    public SupplierPickListener(GrainEditDialog owner, String[] supplierArray) {
        this.owner = owner;
        suppliers = supplierArray;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which indexes the same array that was given to setItems, so it stays in range.
        owner.supplierEdit.setText(suppliers[which]);
    }
}
