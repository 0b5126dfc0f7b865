package app.cloud;

import dev.bradavio.brewersbook.netlib.RecipeLib;

/**
 * A single-method callback; implementers receive a RecipeLib.ImageInfo through onLoaded.
 */
public interface RecipeFetchCallback {
    void onLoaded(RecipeLib.ImageInfo imageInfo);
}
