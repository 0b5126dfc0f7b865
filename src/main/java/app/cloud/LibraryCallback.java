/*
 * Callbacks for password change and reset, registration, login results with auth info, and
 * refusals that carry a captcha image.
 */
package app.cloud;

import dev.bradavio.brewersbook.netlib.RecipeLib;

public interface LibraryCallback {
    public void onPasswordChanged();
    public void onPasswordReset();
    public void onRegistered();
    public void onLoginResult(int result, RecipeLib.AuthInfo info);
    public void onRefusedWithCaptcha(int result, RecipeLib.ImageInfo info);
}
