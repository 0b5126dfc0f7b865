/*
 * Server callback extended with results for loading and saving a user profile.
 */
package app.cloud;

import dev.bradavio.brewersbook.netlib.RecipeLib;

public interface RecipeQueryCallback extends ServerCallback {
    public void onProfileLoaded(RecipeLib.UserProfile profile);
    public void onProfileSaved(int result);
}
