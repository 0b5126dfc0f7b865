/*
 * Callback through which a finished dialog hands its values back to the screen that opened it.
 */
package app.brewing;

import android.os.Bundle;

/**
 * The screen that opens the recipe dialogs and takes their results, keyed by request code.
 */
public interface RecipeHost {
    void handleDialogResult(Bundle result, int requestCode);
}
