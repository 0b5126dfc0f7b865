package app.cloud;

import dev.bradavio.brewersbook.netlib.RecipeLib;

/**
 * Adds list-loaded and delete results on top of ServerCallback's response and error methods.
 */
public interface RecipeQueryCallback extends ServerCallback {
    public void onListLoaded(RecipeLib.UserProfile updateInfo);
    public void onDeleted(int result);
}
