package app.cloud;

import dev.bradavio.brewersbook.netlib.RecipeLib;

/**
 * A single-method callback; implementers receive a RecipeLib.ImageInfo through onCaptchaLoaded.
 */
public interface RecipeFetchCallback {
    void onCaptchaLoaded(RecipeLib.ImageInfo imageInfo);
}
