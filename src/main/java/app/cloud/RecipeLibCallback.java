/*
 * Single callback that delivers license information once the library has loaded.
 */
package app.cloud;

import dev.bradavio.brewersbook.netlib.RecipeLib;

public interface RecipeLibCallback {
    public void onLibraryLoaded(RecipeLib.LicenseInfo licenseInfo);
}
