/*
 * Forwards a completed Google Sign-In task to RecipeLib.onSignInResult, together with the library
 * instance and the request code given at construction.
 */
package app.cloud;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import dev.bradavio.brewersbook.netlib.RecipeLib;

public class SignInCompleteListener implements OnCompleteListener<GoogleSignInAccount> {
    public final RecipeLib lib;
    /**
     * Passed back unchanged with the task result.
     */
    public final int requestCode;

    public SignInCompleteListener(RecipeLib lib, int requestCode)
    {
        this.lib = lib;
        this.requestCode = requestCode;
    }

    @Override
    public void onComplete(Task<GoogleSignInAccount> task) {
        RecipeLib.onSignInResult(lib, task, requestCode);
    }
}
