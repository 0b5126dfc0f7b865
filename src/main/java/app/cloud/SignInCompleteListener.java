package app.cloud;

import c.b.a.a.i.r;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import dev.bradavio.brewersbook.netlib.RecipeLib;

/**
 * Forwards the completed task to RecipeLib.onSignInResult, together with the lib and request code
 * captured at construction.
 */
public class SignInCompleteListener implements c.b.a.a.i.b_2<GoogleSignInAccount> {
    public final RecipeLib lib;
    public final int requestCode;

    public SignInCompleteListener(RecipeLib lib, int requestCode)
    {
        this.lib = lib;
        this.requestCode = requestCode;
    }

    @Override
    public void a(r<GoogleSignInAccount> task) {
        RecipeLib.onSignInResult(lib, task, requestCode);
    }
}
