/*
 * Server callback extended with delivery of sync information.
 */
package app.cloud;

import dev.bradavio.brewersbook.netlib.RecipeLib;

public interface RecipeSaveCallback extends ServerCallback {
    public void onSyncInfoLoaded(RecipeLib.SyncInfo syncInfo);
}
