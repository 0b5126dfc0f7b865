package app.cloud;

import android.accounts.Account;
import android.content.Context;

import c.b.a.a.a.a.d.c.p;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;

/**
 * Builds a sign-in client configured with a fixed server client id.
 */
public class GoogleAccountHelper{
    public boolean signInRequested = false;
    public boolean serverReady = false;
    public c.b.a.a.a.a.d.a signInClient;

    /**
     * Copies every field of the default options and rebuilds them with that client id. The check
     * below requires the default's id to be null or identical, otherwise it fails with "two
     * different server client ids provided".
     */
    public GoogleAccountHelper(Context context) {
        // derive sign-in options from the defaults, requesting an ID token for the server client
        GoogleSignInOptions options = GoogleSignInOptions.n;
        new HashSet<>();
        new HashMap<>();
        Objects.requireNonNull(options, "null reference");
        HashSet<Scope> scopeSet = new HashSet<>(options.e);
        boolean serverAuthCodeRequested = options.h;
        boolean forceCodeForRefreshToken = options.i;
        String serverClientId = options.j;
        Account account = options.f;
        String hostedDomain = options.k;
        Map<Integer, c.b.a.a.a.a.d.c.a> authExtMap = GoogleSignInOptions.o(options.l);
        String logSessionId = options.m;
        c.b.a.a.b.a.d("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com");
        c.b.a.a.b.a.b(serverClientId == null || serverClientId.equals("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com"),
                "two different server client ids provided");

        scopeSet.add(GoogleSignInOptions.p);
        // When s is present, r is dropped from the set.
        if (scopeSet.contains(GoogleSignInOptions.s)) {
            if (scopeSet.contains(GoogleSignInOptions.r)) {
                scopeSet.remove(GoogleSignInOptions.r);
            }
        }
        // Because p was just added, the set is never empty here, so q is always added.
        if (account == null || !scopeSet.isEmpty()) {
            scopeSet.add(GoogleSignInOptions.q);
        }

        GoogleSignInOptions gso = new GoogleSignInOptions(3, new ArrayList<>(scopeSet), account, true, serverAuthCodeRequested,
                forceCodeForRefreshToken, "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com", hostedDomain, authExtMap, logSessionId);
        signInClient = new c.b.a.a.a.a.d.a(context, gso);
    }

    public GoogleSignInAccount getSignedInAccount(Context context){
        GoogleSignInAccount account;

        p signInCache = p.a(context);
        // Reads field b while holding the cache object's lock, so it agrees with any other code
        // that synchronizes on the same instance.
        synchronized(signInCache) {
            account = signInCache.b;
        }

        return account;

    }
}
