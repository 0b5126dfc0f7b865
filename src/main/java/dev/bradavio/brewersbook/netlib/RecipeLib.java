/*
 * Sends numbered requests to a server and hands the parsed replies back to the hosting context.
 * Each public loader stores its arguments in fields and checks sign-in with checkAuth. It then
 * builds a URL-encoded form body from an ordered map, and starts a RequestTask unless the task
 * slot it uses still holds an unfinished one. RequestTask posts the body over HTTPS in the
 * background. On the main thread it runs parseResponse and switches on the request code, casting
 * the context to the callback or activity type that case needs. When a reply carries 102,
 * ensureAuthThen refreshes the session or repeats a silent sign-in, and dispatchPendingRequest
 * then replays the request from the stored fields.
 */
package dev.bradavio.brewersbook.netlib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;

import app.cloud.LibRecipeListType;
import app.cloud.LibraryCallback;
import app.cloud.RecipeFetchCallback;
import app.cloud.RecipeLibCallback;
import app.cloud.RecipeQueryCallback;
import app.cloud.RecipeSaveCallback;
import app.cloud.ServerCallback;
import app.cloud.SignInCompleteListener;
import app.options.CatalogType;
import app.recipe.list.RecipeList;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;
import dev.bradavio.brewersbook.recipe.RecipeActivity;
import dev.bradavio.brewersbook.recipe_list.RecipeListActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

public class RecipeLib {

    /**
     * Implemented outside Java; the constructor reads it once into serverUrl, and every
     * RequestTask posts to that address.
     */
    public native String getURL();

    public final String appName;
    public String serverUrl;
    public Context context;

	/**
	 * The context must implement ServerCallback or the cast throws ClassCastException. Individual
	 * replies also cast it to LibraryCallback, RecipeListActivity, RecipeActivity and other types,
	 * so the host must match the requests it starts.
	 */
	public RecipeLib(Context context) {
		this.context = context;
		listener = (ServerCallback)context;
		gson = new Gson();
        serverUrl = getURL();
		appName = MyApp.getName();
	}

	/**
	 * Same object as context. It receives an integer status plus a message for transport failures,
	 * the generic server codes filtered in parseResponse, and per-request errors.
	 */
	public final ServerCallback listener;

	public Gson gson;
	/**
	 * Shared by the feed, profile, recipe, like, edit, update and profile-save requests. Only one
	 * of these can be in flight; a call made while it is unfinished builds its body and then drops
	 * it without any callback.
	 */
	public RequestTask recipeTask;
    public RequestTask moduleTask;
	/**
	 * Used only for the session refresh (request 32), so a refresh can start while recipeTask is
	 * still busy.
	 */
	public RequestTask authTask;
	public RequestTask loadTask;
	/**
	 * Paging cursor sent by buildListQuery. The first page goes out with 0, 0 and "". After each
	 * non-empty feed page it is advanced from that page's last item; lastId always changes, and
	 * lastStr or lastInt changes according to the sort order.
	 */
	public int lastId = 0;
	public long lastInt = 0;
	public String lastStr = "";
	public String filter = "";
    /**
     * Replay state for dispatchPendingRequest. The loaders write these fields before checking
     * auth, so a request stopped by checkAuth or by a 102 reply can be resent with the same
     * arguments.
     */
    public int pendingId;
    public int pendingAction;
    public int itemId;
    public int likePosition;
    public String uuid;
    public String requestData = "";

    /**
     * Must be set before updateProfile runs, because that method reads its nickname and country.
     */
    public UserProfile profile;


    public final void addApiVersion(Map<String, Object> params) {
        params.put("api_ver", 1);
    }

    /**
     * The value of purchaseChecking chooses the credential source. With 1, the Google account
     * supplies the ID token and email; with 0, authStore supplies the token and login. Any other
     * value adds only "auth".
     */
    public final void addAuthParams(Map<String, Object> params) {
        params.put("auth", MyApp.purchaseChecking);
        switch (MyApp.purchaseChecking) {
            case 1:
                params.put("accountToken", MyApp.googleAccountHelper.getSignedInAccount(context).getIdToken());
                params.put("email", MyApp.googleAccountHelper.getSignedInAccount(context).getEmail());
                break;
            case 0:
                params.put("accountToken", MyApp.authStore.token);
                params.put("email", MyApp.authStore.login);
                break;
        }
    }

    /**
     * Keys appear in map insertion order, which is why every caller uses LinkedHashMap. For
     * example, api_ver=1 then request=20 gives "api_ver=1&request=20". Values go through
     * String.valueOf, so a null value is sent as "null". URLEncoder turns a space into "+". An
     * empty map yields "".
     */
    public final String encodeParams(Map<String, Object> params) throws UnsupportedEncodingException {
        StringBuilder postData = new StringBuilder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            if (postData.length() != 0) postData.append('&');
            postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
            postData.append('=');
            postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }
        return postData.toString();
    }

    /**
     * Skips checkAuth and uses its own loadTask slot, so it does not compete with recipeTask. The
     * stored date defaults to 0 when the preference has never been written.
     */
    public void loadNewRecipes() {
        try {
            Map<String, Object> params = new LinkedHashMap<>();
            addApiVersion(params);
            addAuthParams(params);
            params.put("request", 20);
            params.put("lastDate", MyApp.defaultPrefs.getLong("PREF_LAST_NEW_CLOUD_RECIPE_DATE", 0));
            String postData = encodeParams(params);
            // If the previous sync is still pending or running, this request is silently dropped.
            if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
                loadTask = new RequestTask(20);
                loadTask.execute(postData);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            listener.onResponse(4, "UnsupportedEncodingException");
        }
    }

	/**
	 * Builds its auth fields by hand with auth fixed to 0 and does not call addAuthParams.
	 * onPostExecute handles the reply under code 40 through onLicenseRegistered.
	 */
	public final String buildPinRegisterQuery(String email, String pin) throws UnsupportedEncodingException {
 		Map<String, Object> params = new LinkedHashMap<>();
		params.put("api_ver", 1);
		params.put("auth", 0);
        params.put("request", 40);
        params.put("pin", pin);
		params.put("app_id", MyApp.crashlogin);
        params.put("email", email);
        params.put("accountToken", "YOUR_ACCOUNT_TOKEN");
        return encodeParams(params);
	}

    /**
     * The server receives the cursor fields together with the sort order id. The first call relies
     * on the field initial values, so callers that start a new listing must reset lastId, lastInt
     * and lastStr themselves.
     */
    public final String buildListQuery(int request) throws UnsupportedEncodingException {
        Map<String, Object> params = new LinkedHashMap<>();
        addApiVersion(params);
        addAuthParams(params);
        params.put("request", request);
        params.put("lastID", lastId);
        params.put("lastInt", lastInt);
        params.put("lastStr", lastStr);
        params.put("filter", filter);
        params.put("order", MyApp.netSortOrder.getId());
        return encodeParams(params);
    }

    /**
     * No auth fields are added because this request creates the session. The reply is handled
     * under code 31, which passes AuthInfo to onLoginResult.
     */
    public final String buildLoginQuery(String login, String password, String captcha) throws UnsupportedEncodingException {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("api_ver", 1);
        params.put("auth", 0);
        params.put("request", 31);
        params.put("password", password);
        params.put("email", login);
        params.put("captcha", captcha);
        return encodeParams(params);
    }

	/**
	 * id is only stored in pendingId for a later replay. The body itself comes from
	 * buildListQuery(1) and the paging fields.
	 */
	public void loadRecipeFeed(int id, boolean forced) {
    	pendingId = id;
		// When this returns false the call ends with no callback. In Google mode the silent
		// sign-in that checkAuth may start will re-enter this method through
		// dispatchPendingRequest.
		if (!checkAuth(1)) return;
        try {
            String postData = buildListQuery(1);
            if (recipeTask == null || recipeTask.getStatus() == AsyncTask.Status.FINISHED) {
                recipeTask = new RequestTask(1);
                recipeTask.execute(postData);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            listener.onResponse(4, "UnsupportedEncodingException");
        }
	}

	public void loadProfile() {
		if (!checkAuth(6)) return;
		try {
			Map<String, Object> params = new LinkedHashMap<>();
			addApiVersion(params);
			addAuthParams(params);
			params.put("request", 6);
			String postData = encodeParams(params);
			if (recipeTask == null || recipeTask.getStatus() == AsyncTask.Status.FINISHED) {
				recipeTask = new RequestTask(6);
				recipeTask.execute(postData);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			listener.onResponse(4, "UnsupportedEncodingException");
		}
	}

	/**
	 * itemId is stored before the auth check so that a replay loads the same recipe.
	 */
	public void loadRecipe(int id) {
		itemId = id;
		if (!checkAuth(2)) return;
		try {
			Map<String, Object> params = new LinkedHashMap<>();
			addApiVersion(params);
			addAuthParams(params);
			params.put("request", 2);
			params.put("id", id);
			String postData = encodeParams(params);
			if (recipeTask == null || recipeTask.getStatus() == AsyncTask.Status.FINISHED) {
				recipeTask = new RequestTask(2);
				// Copied onto the task so the reply handler can pass this id to openNetRecipe,
				// even if itemId changes before the reply arrives.
				recipeTask.recipeId = id;
				recipeTask.execute(postData);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			listener.onResponse(4, "UnsupportedEncodingException");
		}
	}

	/**
	 * position is kept in likePosition because the reply handler passes that field to onLiked.
	 */
	public void likeRecipe(int position, int id) {
		itemId = id;
		this.likePosition = position;
		if (!checkAuth(5)) return;
		try {
			Map<String, Object> params = new LinkedHashMap<>();
			addApiVersion(params);
			addAuthParams(params);
			params.put("request", 5);
			params.put("id", id);
			String postData = encodeParams(params);
			if (recipeTask == null || recipeTask.getStatus() == AsyncTask.Status.FINISHED) {
				recipeTask = new RequestTask(5);
				recipeTask.recipeId = id;
				recipeTask.execute(postData);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			listener.onResponse(4, "UnsupportedEncodingException");
		}
	}

	/**
	 * Unlike the other loaders, this one sends without checkAuth, using whatever credentials
	 * addAuthParams finds.
	 */
	public void loadRecipeForEdit(int id) {
		itemId = id;
		try {
			Map<String, Object> params = new LinkedHashMap<>();
			addApiVersion(params);
			addAuthParams(params);
			params.put("request", 4);
			params.put("id", id);
			String postData = encodeParams(params);
			if (recipeTask == null || recipeTask.getStatus() == AsyncTask.Status.FINISHED) {
				recipeTask = new RequestTask(4);
				recipeTask.execute(postData);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			listener.onResponse(4, "UnsupportedEncodingException");
		}
	}

	/**
	 * All three arguments are stored before checkAuth, so a replay through case 3 of
	 * dispatchPendingRequest resends the same uuid and data.
	 */
	public void updateRecipe(int id, String uuid, String data) {
		itemId = id;
		this.uuid = uuid;
		requestData = data;
		if (!checkAuth(3)) return;
		try {
			String postData = buildUpdateQuery(id, uuid, data);
			if (recipeTask == null || recipeTask.getStatus() == AsyncTask.Status.FINISHED) {
				recipeTask = new RequestTask(3);
				recipeTask.execute(postData);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			listener.onResponse(4, "UnsupportedEncodingException");
		}
	}

	/**
	 * Besides the auth fields, the body carries the purchase token from MyApp.bill and the device
	 * language code, such as "en".
	 */
	public final String buildUpdateQuery(int id, String uuid, String data) throws UnsupportedEncodingException {
        Map<String, Object> params = new LinkedHashMap<>();
        addApiVersion(params);
        addAuthParams(params);
        params.put("request", 3);
        params.put("purToken", MyApp.bill.purchaseToken);
        params.put("id", id);
        params.put("uuid", uuid);
        params.put("data", data);
        params.put("locale", Locale.getDefault().getLanguage());
        return encodeParams(params);
	}

	/**
	 * Uses no auth fields. Language and country come from the default Locale. The reply is handled
	 * under code 10.
	 */
	public final String buildRegisterQuery(String email, String password, String captcha) throws UnsupportedEncodingException {
		Map<String, Object> params = new LinkedHashMap<>();
		addApiVersion(params);
		params.put("request", 10);
		params.put("email", email);
		params.put("password", password);
		params.put("lang", Locale.getDefault().getLanguage());
		params.put("country", Locale.getDefault().getCountry());
		params.put("captcha", captcha);
		return encodeParams(params);
    }

	/**
	 * Sends the old password under "password" and the new one under "password_new". The reply is
	 * handled under code 11.
	 */
	public final String buildChangePasswordQuery(String email, String passOld, String passNew, String captcha) throws UnsupportedEncodingException {
		Map<String, Object> params = new LinkedHashMap<>();
		addApiVersion(params);
		params.put("request", 11);
		params.put("email", email);
		params.put("password", passOld);
		params.put("password_new", passNew);
		params.put("captcha", captcha);
		return encodeParams(params);
    }

    /**
     * addAuthParams fills the credentials first, and the next put then overwrites "auth" with 0.
     * Because LinkedHashMap keeps a replaced key in its first position, "auth" still follows
     * api_ver. In Google mode the Google token and email stay in the body alongside the refresh
     * token.
     */
    public final String buildRefreshQuery() throws UnsupportedEncodingException {
		Map<String, Object> params = new LinkedHashMap<>();
		addApiVersion(params);
		addAuthParams(params);
		params.put("auth", 0);
		params.put("request", 32);
		params.put("refreshToken", MyApp.authStore.tokenRefresh);
		return encodeParams(params);
    }

    /**
     * Returning false tells the caller to stop. In mode 0 the answer is simply whether authStore
     * holds a session. In mode 1, a missing account fails and a valid account passes. An expired
     * account starts a silent sign-in, unless one is already flagged, and the request is replayed
     * afterwards. Any other mode fails.
     */
    public final boolean checkAuth(int request) {
		switch (MyApp.purchaseChecking) {
            case 0:
                return MyApp.authStore.isLoggedIn();
            case 1:
                GoogleSignInAccount account = MyApp.googleAccountHelper.getSignedInAccount(context);
                if (account == null) return false;
                if (account.isExpired() && !MyApp.googleAccountHelper.signInRequested) {
                    // repeat the request after a silent sign-in
                    Task<GoogleSignInAccount> task = MyApp.googleAccountHelper.signInClient.silentSignIn();
                    // The task may already be complete when returned. In that case the request is
                    // replayed synchronously from here; otherwise the listener, bound to the
                    // Activity, handles it later. Either way this call returns false, so the
                    // caller does not also send the request.
                    if (task.isSuccessful()) {
                        try {
                            GoogleSignInAccount signedInAccount = task.getResult(ApiException.class);
                            MyApp.googleAccountHelper.signInRequested = true;
                            dispatchPendingRequest(request);
                        } catch (ApiException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Requires context to be an Activity; otherwise the cast throws.
                        task.addOnCompleteListener((Activity) context, new SignInCompleteListener(this, request));
                    }
                    return false;
                }
                MyApp.googleAccountHelper.signInRequested = false;
                return true;
            default:
                return false;
		}
	}

	/**
	 * Gson target for every reply envelope. data holds a nested JSON string that the handlers
	 * parse a second time into AuthInfo, ImageInfo, UserProfile and the other types.
	 */
	public class ApiResponse {
		public int code;
		public String data;
		public String token;
	}

	/**
	 * Parsed from data in the login and refresh replies. token_r is passed to saveSession as the
	 * refresh token.
	 */
	public class AuthInfo {
	    public int blockTime = 0;
		public String token;
		public String token_r;
		public String login;
	}

	/**
	 * Only lic and valid are read. valid equal to 0 revokes the stored license in
	 * onLicenseChecked.
	 */
	public class LicenseInfo {
		public String lic;
		public String sn;
		public int valid;
		public String email;
		public String appID;
    }

	public class ImageInfo {
		public String img;
	}

	public class UserProfile {
		public String nickname = "";
		public String country = "";
	}

	/**
	 * Parsed from the code 20 reply and handed whole to onSyncInfoLoaded.
	 */
	public class SyncInfo {
		public VersionInfo versionData;
        public NewRecipeInfo newRecipeData;
		public long lastRecipeDate;

        public class NewRecipeInfo {
            public int id;
            public String mName;
            public String stylename;
            public String logo_s;
            public long date;
            public int newCount;
        }

        public class VersionInfo {
            public String versionRU = "";
            public String versionEN = "";
            public int buildRU;
            public int buildEN;
        }
	}

    /**
     * getResult throws ApiException when the sign-in failed, which skips the replay. On success
     * signInRequested is set first, so the checkAuth inside the replayed loader lets the request
     * through.
     */
    public static void onSignInResult(RecipeLib lib, Task<GoogleSignInAccount> completedTask, int request) {
        try {
            GoogleSignInAccount signedInAccount = completedTask.getResult(ApiException.class);
            MyApp.googleAccountHelper.signInRequested = true;
            lib.dispatchPendingRequest(request);
        } catch (ApiException e) {
            // sign-in failed, the request is not repeated
        }
    }

	/**
	 * Acts only on code 1 with valid equal to 0. It then clears lastRecipeResult, blanks the "lic"
	 * preference with a synchronous commit, and sets the purchase flags to 1 and 100. A data field
	 * that is null makes Gson return null. The resulting NullPointerException is caught and only
	 * printed, with no callback.
	 */
	public static void onLicenseChecked(RecipeLib lib, ApiResponse response) {
		if (response == null) return;
		try {
			if (response.code == 1) {
				LicenseInfo info = lib.gson.fromJson(response.data, LicenseInfo.class);
				if (info.valid == 0) {
					MyApp.lastRecipeResult = null;
					SharedPreferences.Editor editor = MyApp.getPreferences().edit();
					editor.putString("lic", "");
					editor.commit();
					MyApp.purchaseCheckedOnServer = 1;
					MyApp.purchaseState = 100;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * On code 1 the license is stored and the pin blanked. licenseKey is updated only when commit
     * succeeds and the context is a RecipeLibCallback. onLibraryLoaded is called through a cast
     * either way, so a context of another type throws, and the catch reports status 2. Any other
     * code blanks the pin and reports 9.
     */
    public static void onLicenseRegistered(RecipeLib lib, ApiResponse response) {
		if (response == null) return;
		try {
			if (response.code == 1) {
				LicenseInfo info = lib.gson.fromJson(response.data, LicenseInfo.class);
				SharedPreferences.Editor editor = MyApp.getPreferences().edit();
				editor.putString("lic", info.lic);
				editor.putString("pin", "");
				if (editor.commit()) {
				    if (lib.context instanceof RecipeLibCallback) {
						MyApp.licenseKey = info.lic;
				    }

				}
				((RecipeLibCallback)lib.context).onLibraryLoaded(info);
			} else {
				SharedPreferences.Editor editor = MyApp.getPreferences().edit();
				editor.putString("pin", "");
				editor.apply();
				((ServerCallback)lib.context).onResponse(9, "PIN_REG_ERROR");
			}
		} catch (Exception e) {
			e.printStackTrace();
			((ServerCallback)lib.context).onResponse(2, e.toString());
		}
	}

	/**
	 * Re-enters the loader for a request code using the stored replay fields. Each loader runs
	 * checkAuth again, except loadNewRecipes and loadRecipeForEdit, which do not check. Codes
	 * without a case, such as 32 or 31, do nothing.
	 */
	public final void dispatchPendingRequest(int request) {
		switch (request) {
			case 1:
				loadRecipeFeed(pendingId, false);
				break;
			case 2:
				loadRecipe(itemId);
				break;
			case 5:
				likeRecipe(likePosition, itemId);
				break;
			case 20:
				loadNewRecipes();
				break;
			case 6:
				loadProfile();
				break;
			case 3:
				updateRecipe(itemId, uuid, requestData);
				break;
			case 4:
				loadRecipeForEdit(itemId);
				break;
			case 7:
				updateProfile();
				break;
		}
	}

    /**
     * In mode 0 it refreshes the session and relies on case 32 of onPostExecute to replay
     * pendingAction. If a refresh is already running, pendingAction is still overwritten before
     * the body is dropped. The running refresh therefore replays the newest request, and earlier
     * stopped requests are not resent.
     */
    public final void ensureAuthThen(int request) {
		switch (MyApp.purchaseChecking) {
            case 0:
                try {
                    pendingAction = request;
                    String postData = buildRefreshQuery();
                    if (authTask == null || authTask.getStatus() == AsyncTask.Status.FINISHED) {
                        authTask = new RequestTask(32);
                        authTask.execute(postData);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    listener.onResponse(4, "UnsupportedEncodingException");
                }
                break;
            case 1:
                // signInRetried is true only after one re-sign-in. It is reset here so that the next
                // 102 triggers a new sign-in.
                if (MyApp.googleAccountHelper.signInRetried) {
                    listener.onResponse(8, "");
                    MyApp.googleAccountHelper.signInRetried = false;
                } else {
                    // A non-Activity context cannot host the completion listener, so in that case
                    // nothing happens and the request is not replayed.
                    if (context instanceof Activity) {
                        Task<GoogleSignInAccount> task = MyApp.googleAccountHelper.signInClient.silentSignIn();
                        task.addOnCompleteListener((Activity)context, new OnCompleteListener<GoogleSignInAccount>() {
                            @Override
                            public void onComplete(Task<GoogleSignInAccount> task) {
                                // Set before the replay, so if the replayed request gets 102 again
                                // the branch above reports 8 instead of signing in a second time.
                                MyApp.googleAccountHelper.signInRetried = true;
                                onSignInResult(RecipeLib.this, task, request);
                            }
                        });
                    }
                }
                break;
        }
	}

	/**
	 * Uses a raw AsyncTask. doInBackground fills failed, resultMessage and responseBody on a
	 * worker thread, and onPostExecute reads them on the main thread after it finishes. The
	 * returned value is used only for the super call.
	 */
	public class RequestTask extends AsyncTask {
		public int failed;
		public String resultMessage;
		public int requestType;
		public int recipeId = 0;
		public HostnameVerifier hostVerifier;
		public String responseBody;

		public RequestTask(int requestType) {
			this.failed = 0;
			this.resultMessage = "";
			this.requestType = requestType;
			responseBody = "";
			// The platform default verifier is captured when the task is created and applied to
			// its connection.
			hostVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
		}
		@Override
		public Object doInBackground(Object[] bodies) {
			Byte.parseByte("0");
			byte[] postData;
			try {
				postData = ((String)bodies[0]).getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return "UnsupportedEncodingException";
			}

			URL url = null;
			try {
				url = new URL(serverUrl);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			HttpsURLConnection connection = null;
			try {
				connection = (HttpsURLConnection) url.openConnection();
				connection.setHostnameVerifier(hostVerifier);
				// The connect timeout is 5 seconds and the read timeout 10 seconds.
				connection.setConnectTimeout(5000);
				connection.setReadTimeout(10000);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				connection.setDoOutput(true);
				// setDoOutput must precede getOutputStream. getResponseCode then completes the
				// exchange and waits, bounded by the read timeout.
				connection.getOutputStream().write(postData);
				int statusCode = connection.getResponseCode();
				// For a 4xx or 5xx status, HttpURLConnection throws IOException from
				// getInputStream, so those replies reach the catch with the exception message.
				// Only other non-200 statuses reach the check below with the body as the message.
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				String inputLine;
				StringBuilder response = new StringBuilder();
				// readLine strips line breaks, so a multi-line JSON body is joined into one line
				// before parsing.
				while ((inputLine = in.readLine()) != null) {
					response.append(inputLine);
				}
				responseBody = response.toString();
				in.close();
				if (statusCode != HttpURLConnection.HTTP_OK) {
					failed = 1;
					resultMessage = responseBody;
				}
			} catch (IOException e) {
				e.printStackTrace();
				failed = 1;
				resultMessage = e.getMessage();
			}
			connection.disconnect();
			return resultMessage;
		}

		@Override
		public void onPostExecute(Object o) {
			super.onPostExecute((String)o);
			if (failed == 1) {
				String errtext = MyApp.appContext.getString(R.string.AppServerConectionFailed);
				if (listener != null) {
					listener.onResponse(1, errtext);
				}
				return;
			}
			ApiResponse response;
			switch (requestType) {
				// 102 is handled before the try. Code 1 passes AuthInfo with result 0 and code 109
				// with result 13. Codes 110 and 111 pass the captcha image with -1 and 10. Code
				// 106 reports 10, and any other code reports 999 with the code number.
				case 31: // login
					response = parseResponse(RecipeLib.this, responseBody);
					if (response == null) break;
					if (response.code == 102) {
						listener.onResponse(8, "TOKEN_EXP");
						break;
					}
					try {
						if (response.code == 1) {
							AuthInfo info = gson.fromJson(response.data, AuthInfo.class);
							((LibraryCallback) context).onLoginResult(0, info);
						} else if (response.code ==  109) {
							AuthInfo info = gson.fromJson(response.data, AuthInfo.class);
							((LibraryCallback) context).onLoginResult(13, info);
						} else if (response.code == 110) {
							ImageInfo imageInfo = gson.fromJson(response.data, ImageInfo.class);
							((LibraryCallback) context).onRefusedWithCaptcha(-1, imageInfo);
						} else if (response.code == 111) {
							ImageInfo imageInfo = gson.fromJson(response.data, ImageInfo.class);
							((LibraryCallback) context).onRefusedWithCaptcha(10, imageInfo);
						} else if (response.code == 102) {
							listener.onResponse(8, "TOKEN_EXP");
						} else if (response.code == 106) {
							listener.onResponse(10, "LOGIN_ERROR");
						} else {
							listener.onResponse(999, "code: " + response.code);
						}
					} catch (Exception e) {
						e.printStackTrace();
						listener.onResponse(2, e.toString());
					}
					break;
				// Requests 40 and 42 share one handler, and 41 uses the license check. Both
				// handlers accept the null that parseResponse may return.
				case 40:
					response = parseResponse(RecipeLib.this, responseBody);
					onLicenseRegistered(RecipeLib.this, response);
					break;
				case 41: // check license
					response = parseResponse(RecipeLib.this, responseBody);
					onLicenseChecked(RecipeLib.this, response);
					break;
				case 42:
					response = parseResponse(RecipeLib.this, responseBody);
					onLicenseRegistered(RecipeLib.this, response);
					break;
				case 11:
					response = parseResponse(RecipeLib.this, responseBody);
					if (response == null) break;
					try {
						if (response.code == 1) {
							((LibraryCallback)context).onPasswordChanged();
						} else if (response.code == 110) {
							ImageInfo imageInfo = gson.fromJson(response.data, ImageInfo.class);
							((LibraryCallback) context).onRefusedWithCaptcha(-1, imageInfo);
						} else if (response.code == 106) {
							listener.onResponse(10, "LOGIN_ERROR");
						} else {
							listener.onResponse(999, "code: " + response.code);
						}
					} catch (Exception e) {
						e.printStackTrace();
						listener.onResponse(2, e.toString());
					}
					break;
				case 30:
					response = parseResponse(RecipeLib.this, responseBody);
					if (response == null) break;
					try {
					    if (response.code == 1) {
							ImageInfo imageInfo = gson.fromJson(response.data, ImageInfo.class);
							((RecipeFetchCallback)context).onCaptchaLoaded(imageInfo);
						} else {
							listener.onResponse(4, "" + response.code);
						}
					} catch (Exception e) {
						e.printStackTrace();
						listener.onResponse(2, e.toString());
					}
					break;
				// A 102 reply here ends quietly with no replay and no callback, so a refresh that
				// fails this way leaves the stopped request unsent. Any reply code other than 1
				// clears the stored session.
				case 32:
					response = parseResponse(RecipeLib.this, responseBody);
					if (response == null) break;
					if (response.code == 102) break;
					try {
						if (response.code == 1) {
							AuthInfo authInfo = gson.fromJson(response.data, AuthInfo.class);
							MyApp.authStore.saveSession(authInfo.login, authInfo.token, authInfo.token_r, MyApp.getPreferences());
							dispatchPendingRequest(pendingAction);
						} else if (response.code == 106) {
							MyApp.authStore.clearSession(MyApp.getPreferences());
							listener.onResponse(10, "LOGIN_ERROR");
						} else {
							MyApp.authStore.clearSession(MyApp.getPreferences());
							listener.onResponse(999, "code: " + response.code);
						}
					} catch (Exception e) {
						e.printStackTrace();
						listener.onResponse(2, e.toString());
					}
					break;
				// Example trace: a page of 10 items removes the old placeholder, appends 10 and
				// adds a null placeholder because 10 >= 6. A following page of 3 removes that
				// placeholder, appends 3 and adds none, which ends the paging. A null result
				// throws "Data error", which is reported with status 2.
				case 1: // main feed
					response = parseResponse(RecipeLib.this, responseBody);
					if (response == null) break;
					if (response.code == 102) {
						ensureAuthThen(1);
						break;
					}
					try {
						Object result = gson.fromJson(response.data, new LibRecipeListType(RecipeLib.this).getType());
						// A page that arrives after the list left the library is dropped.
						if (((RecipeListActivity) context).catalog != CatalogType.NET_RECIPES) break;
						if (result != null) {
							// Removes the null loading placeholder added by the previous page, when
							// the last adapter item is one.
							if (!((RecipeListActivity) context).adapter.recipes.isEmpty() && ((RecipeListActivity) context).adapter.recipes.get(((RecipeListActivity) context).adapter.recipes.size() - 1) == null) {
								((RecipeListActivity) context).adapter.recipes.remove(((RecipeListActivity) context).adapter.recipes.size() - 1); //remove loading progress;
							}
							List<RecipeList.RecipeSummary> items = (List<RecipeList.RecipeSummary>) result;
							if (items.size() > 0) {
								((RecipeListActivity)context).adapter.recipes.addAll(items);
								if (items.size() >= 6) {
									((RecipeListActivity)context).adapter.recipes.add(null);
								}
							}
							// The cursor is left unchanged for an empty page. Sort ordinals 0 and
							// 1 page by name into lastStr; 2 to 5 page by date, likes, look or
							// download count into lastInt.
							if (items.size() > 0) {
								lastId = items.get(items.size()-1).id;
								switch (MyApp.netSortOrder.ordinal()) {
									case 0:
									case 1:
										lastStr = items.get(items.size()-1).mName;
										break;
									case 2:
										lastInt = items.get(items.size()-1).date;
										break;
									case 3:
										lastInt = items.get(items.size()-1).likes;
										break;
									case 4:
										lastInt = items.get(items.size()-1).look;
										break;
									case 5:
										lastInt = items.get(items.size()-1).download;
										break;
								}
							}
						} else {
							throw new Exception("Data error");
						}
					} catch (Exception e) {
						e.printStackTrace();
						listener.onResponse(2, e.getMessage());
					} finally {
						((RecipeListActivity)context).hideLoading();
					}
					break;
				case 2: // single recipe page
					response = parseResponse(RecipeLib.this, responseBody);
					// Reads the id the task carried, so the recipe opened matches the one
					// requested even if itemId changed meanwhile.
					int id = recipeId;
					if (response == null) break;
					if (response.code == 102) {
						ensureAuthThen(2);
						break;
					}
					((RecipeListActivity)context).openNetRecipe(response.data, id);
					break;
				// Any code other than 102 is forwarded to onLiked unchanged, so the activity
				// decides between success and failure.
				case 5:
					response = parseResponse(RecipeLib.this, responseBody);
					if (response == null) break;
					if (response.code == 102) {
						ensureAuthThen(5);
					} else {
						((RecipeListActivity)context).onLiked(response.code, likePosition);
					}
					break;

                // Code 110 passes a captcha image, and codes 107 and 108 report 11. Every other
                // code, including 1, counts as registered. A parse failure of data under 107 or
                // 108 is reported with status 2.
                case 10:
                    response = parseResponse(RecipeLib.this, responseBody);
                    if (response == null) break;
                    if (response.code == 102) {
                        listener.onResponse(8, "TOKEN_EXP");
                    } else {
                        try {
                            if (response.code == 110) {
                                ImageInfo imageInfo = gson.fromJson(response.data, ImageInfo.class);
                                ((LibraryCallback) context).onRefusedWithCaptcha(-1, imageInfo);
                            } else if (response.code == 107 || response.code == 108) {
                                gson.fromJson(response.data, ImageInfo.class);
                                listener.onResponse(11, "");
                            } else {
                                ((LibraryCallback) context).onRegistered();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onResponse(2, e.toString());
                        }
                    }
                    break;

                // Code 1 passes the parsed UserProfile to onProfileLoaded; any other code reports
                // 4 with the code number.
                case 6:
					response = parseResponse(RecipeLib.this, responseBody);
					if (response == null) break;
					if (response.code == 102) {
						ensureAuthThen(6);
					} else {
						try {
							if (response.code == 1) {
								UserProfile userProfile = gson.fromJson(response.data, UserProfile.class);
								((RecipeQueryCallback)context).onProfileLoaded(userProfile);
							} else {
								listener.onResponse(4, "" + response.code);
							}
						} catch (Exception e) {
							e.printStackTrace();
							listener.onResponse(2, e.toString());
						}
					}
					break;
				// The progress view is hidden before the outcome is shown. Code 1 and code 202
				// show different moderation messages, and every other code shows a request error.
				// All three use a 5000 ms snackbar with styles 1, 4 and 2.
				case 3: // update recipe
					response = parseResponse(RecipeLib.this, responseBody);
					if (response == null) break;
					if (response.code == 102) {
						ensureAuthThen(3);
					} else { // 1 or error
						try {
							RecipeActivity recipeActivity = ((RecipeActivity) context);
							recipeActivity.progressView.setVisibility(View.GONE);
							if (response.code == 1) {
								MyApp.showSnackbar(recipeActivity.toolbar, recipeActivity.getString(R.string.RecipeWasSendToModeration), 5000, 1);
							} else if (response.code == 202) {
								MyApp.showSnackbar(recipeActivity.toolbar, recipeActivity.getString(R.string.RecipeWaitModeration), 5000, 4);
							} else {
								MyApp.showSnackbar(recipeActivity.toolbar, recipeActivity.getString(R.string.DataRequestError), 5000, 2);
							}
						} catch (JsonParseException e) {
							e.printStackTrace();
							listener.onResponse(2, e.toString());
						}
					}
					break;

				// Mirrors the password-change handling, but success calls onPasswordReset.
				case 33:
					response = parseResponse(RecipeLib.this, responseBody);
					if (response == null) break;
					try {
						if (response.code == 1) {
							((LibraryCallback)context).onPasswordReset();
						} else if (response.code == 110) {
							ImageInfo imageInfo = gson.fromJson(response.data, ImageInfo.class);
							((LibraryCallback) context).onRefusedWithCaptcha(-1, imageInfo);
						} else if (response.code == 106) {
							listener.onResponse(10, "LOGIN_ERROR");
						} else {
							listener.onResponse(999, "code: " + response.code);
						}
					} catch (Exception e) {
						e.printStackTrace();
						listener.onResponse(2, e.toString());
					}
					break;

				// Only code 1 reaches onProfileSaved, and the code passed is then always 1.
				case 7:
					response = parseResponse(RecipeLib.this, responseBody);
					if (response == null) break;
					if (response.code == 102) {
						ensureAuthThen(7);
					} else {
                        try {
                            if (response.code == 1) {
								((RecipeQueryCallback)context).onProfileSaved(response.code);
                            } else {
                                listener.onResponse(4, "" + response.code);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onResponse(2, e.toString());
                        }
                    }
					break;

				// Unlike the other auth-checked requests, a 102 here is not retried; it falls into
				// the else branch and is reported as status 4 with the code.
				case 20:
					response = parseResponse(RecipeLib.this, responseBody);
					if (response == null) break;
					try {
						if (response.code == 1) {
                            SyncInfo syncInfo = gson.fromJson(response.data, SyncInfo.class);
                            ((RecipeSaveCallback)context).onSyncInfoLoaded(syncInfo);
						} else {
							listener.onResponse(4, "" + response.code);
						}
					} catch (Exception e) {
						e.printStackTrace();
						listener.onResponse(2, e.toString());
					}
					break;
			}
		}
	}

	/**
	 * Filters the codes shared by all requests before the per-request switch. Code 2 reports 5;
	 * codes 100, 101, 103 and 104 report 4; 120 reports 6; and 204 reports 7. Each of these
	 * returns null so the caller stops. For an empty body Gson returns null, and reading code then
	 * throws. That exception, like a parse error, is caught and reported as status 2, and the
	 * method returns null.
	 */
	public static ApiResponse parseResponse(RecipeLib lib, String body) {
        ApiResponse response = null;
		try {
			response = lib.gson.fromJson(body, ApiResponse.class);
			if (response.code == 2) {
				lib.listener.onResponse(5, "");
				return null;
			} else if (response.code == 101 || response.code == 103 || response.code == 104 || response.code == 100) {
				lib.listener.onResponse(4, "");
				return null;
			} else if (response.code == 120) {
				lib.listener.onResponse(6, "");
				return null;
            } else if (response.code == 204) {
				lib.listener.onResponse(7, "");
				return null;
        	}
		} catch (Exception e) {
			e.printStackTrace();
			lib.listener.onResponse(2, e.toString());
		}
		return response;
	}

	/**
	 * Sends the nickname and country from the profile field. A 102 reply replays through
	 * dispatchPendingRequest case 7, which calls this method again and reads the field's current
	 * value.
	 */
	public void updateProfile() {
        if (!checkAuth(7)) return;
        try {
			UserProfile profile = this.profile;
            Map<String, Object> params = new LinkedHashMap<>();
            addApiVersion(params);
            addAuthParams(params);
            params.put("request", 7);
            params.put("nickname", profile.nickname);
            params.put("country", profile.country);
            String postData = encodeParams(params);
            if (recipeTask == null || recipeTask.getStatus() == AsyncTask.Status.FINISHED) {
                recipeTask = new RequestTask(7);
                recipeTask.execute(postData);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            listener.onResponse(4, "UnsupportedEncodingException");
        }
	}

}
