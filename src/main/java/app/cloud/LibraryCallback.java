package app.cloud;

import dev.bradavio.brewersbook.netlib.RecipeLib;

/**
 * A standalone interface; implementers must provide all five methods, since none has a default.
 */
public interface LibraryCallback {
    public void onStart2();
    public void onDone();
    public void onRegistered();
    public void onLogAdded(int result, RecipeLib.AuthInfo info);
    public void onWaterSaved(int result, RecipeLib.ImageInfo info);
}
