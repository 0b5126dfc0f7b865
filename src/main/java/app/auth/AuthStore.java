/*
 * Keeps the current login, access token and refresh token in memory and saves them to
 * SharedPreferences under the keys "login", "token" and "token_r". saveSession and clearSession
 * write all three keys in one commit and change the fields only when that commit succeeds, so
 * memory matches storage.
 */
package app.auth;

import android.content.Context;
import android.content.SharedPreferences;

public class AuthStore {

    public String login;
    public String token;
    public String tokenRefresh;

    public AuthStore(Context context) {

    }

    /**
     * True when the cached token is non-empty; after clearSession it returns false.
     */
    public boolean isLoggedIn() {
        return !token.isEmpty();
    }

    public void saveSession(String login, String token, String tokenRefresh, SharedPreferences preferences) {
        SharedPreferences.Editor e1 = preferences.edit();
        e1.putString("login", login);
        e1.putString("token", token);
        e1.putString("token_r", tokenRefresh);
        if (e1.commit()) {
            this.login = login;
            this.token = token;
            this.tokenRefresh = tokenRefresh;
        }
    }

    public void clearSession(SharedPreferences preferences) {
        SharedPreferences.Editor e1 = preferences.edit();
        e1.putString("login", "");
        e1.putString("token", "");
        e1.putString("token_r", "");
        if (e1.commit()) {
            this.login = "";
            this.token = "";
            this.tokenRefresh = "";
        }
    }
}
