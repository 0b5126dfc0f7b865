/*
 * Builds a Google Sign-In client that asks for the user's email and an ID token for a server
 * client id. It also looks up the account last signed in on this device.
 */
package app.cloud;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public class GoogleAccountHelper{
    /**
     * Public flags for callers; nothing here reads or changes them after construction.
     */
    public boolean signInRequested = false;
    public boolean signInRetried = false;
    public GoogleSignInClient signInClient;

    public GoogleAccountHelper(Context context) {
        // derive sign-in options from the defaults, requesting an ID token for the server client
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com").requestEmail().build();
        signInClient = GoogleSignIn.getClient(context, gso);
    }

    public GoogleSignInAccount getSignedInAccount(Context context){
        // Returns null when no account has signed in.
        return GoogleSignIn.getLastSignedInAccount(context);
    }
}
