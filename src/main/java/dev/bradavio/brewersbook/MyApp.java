/*
 * Sets up process-wide state when the app starts and exposes it through static fields and helpers
 * used across the app. onCreate runs in a fixed order: plain preferences, the encrypted preference
 * store, a persistent install id and stored license values, settings, the two databases with
 * first-run imports, icons, billing, account and auth state, notification channels, and a periodic
 * background job. The statics are assigned in onCreate, so they hold nothing useful before it
 * runs; appContext in particular backs the snackbar, pixel and payment helpers. Preference reads
 * go through getPreferences, which prefers the encrypted store and falls back to the plain one
 * when its setup failed.
 */
package dev.bradavio.brewersbook;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;
import androidx.security.crypto.MasterKeys;

import com.android.billingclient.api.BillingClient;
import com.google.android.material.snackbar.Snackbar;
import com.google.crypto.tink.Aead;
import com.google.crypto.tink.DeterministicAead;
import com.google.crypto.tink.KeyTemplates;
import com.google.crypto.tink.KeysetHandle;
import com.google.crypto.tink.config.TinkConfig;
import com.google.crypto.tink.integration.android.AndroidKeysetManager;

import app.auth.AuthStore;
import app.backup.io.RecipeBackup;
import app.billing.BillingUpdateListener;
import app.cloud.GoogleAccountHelper;
import app.cloud.ServerCallback;
import app.database.RecipeDatabase;
import app.database.StyleDbHelper;
import app.options.AbvMethod;
import app.options.ColorUnit;
import app.options.FgMethod;
import app.options.PotencyUnit;
import app.options.SortOrder;
import app.options.TempUnit;
import app.options.Theme;
import app.options.UnitSystem;

import dev.bradavio.brewersbook.bill.Bill;
import dev.bradavio.brewersbook.bill.PaymentActivity;
import dev.bradavio.brewersbook.job.NewRecipeCheckJob;
import dev.bradavio.brewersbook.netlib.RecipeLib;

import util.android.res.color.ColorStrings;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

import javax.crypto.KeyGenerator;

public class MyApp extends Application implements ServerCallback {

    /**
     * Random 32-character install id, kept in the encrypted store under "appID"; it stays empty
     * when that store could not be opened.
     */
    public static String crashlogin = "";
    public static String shortName = "blb";
    public static Context appContext;
    public JobScheduler jobScheduler;
    public static String dataDirPath;
    public static StyleDbHelper styleDatabase;
    public static RecipeDatabase purchaseHelper;
    public static Drawable minusIcon;
    public static Drawable crossIcon;
    public static Drawable warningIcon;
    public static Drawable okIcon;
    public static Drawable errorIcon;
    public static Drawable infoIcon;
    public static Drawable proIcon;
    public static Drawable questionIcon;
    public static SharedPreferences defaultPrefs;
    public static SharedPreferences encryptedPreferences;
    public static Animation bounceAnimation;
    public static Animation rotateAnimation;
    public static String greyTextColor;
    public static boolean hasNewNetRecipes;
    public static boolean hasPendingSync;
    public static Bill bill;
    public static GoogleAccountHelper googleAccountHelper;
    public static RecipeLib.LicenseInfo lastRecipeResult;
    public static NotificationChannel newRecipeChannel;
    public static AuthStore authStore;
    public static String licenseKey;
    public static String pinCode;
    public static String getProLabel;
    public static String lovibondLabel;
    public static String srmLabel;
    public static String ebcLabel;
    public static String dayLabel;
    public static String hourLabel;
    public static String minuteLabel;
    public static Theme themeMode;
    public static TempUnit tempUnit;
    public static ColorUnit colorUnit;
    public static UnitSystem unitSystem;
    public static PotencyUnit potencyUnit;
    public static AbvMethod abvMethod;
    public static FgMethod fgMethod;
    public static boolean premiumActive;
    public static double borrowedEfficiency = 0;
    public static double customDefaultEfficiency = 75;
    public static SortOrder netSortOrder;
    public static boolean needRefreshRecipe = false;
    public static boolean needRefreshShop = false;
    public static long lastCheckTime = 0;
    /**
     * Selects the sign-in path that isLicensed checks, as set by updatePurchaseState: 0 for a
     * stored auth token, 1 for a signed-in account, -1 for neither.
     */
    public static int purchaseChecking = 0;
    /**
     * onCreate replaces this initial 100 with the stored value, or with 0 when nothing is stored.
     */
    public static int purchaseState = 100;
    public static int purchaseCheckedOnServer = 0;
    public static boolean firstRun = true;
    public static boolean isRegistering;
    public static boolean isTrialExpired;
    public static boolean limitedMode;
    public static boolean purchaseAcknowledged;

    static {
        // Loads the native library behind getName when the class is first initialized; a missing
        // library throws UnsatisfiedLinkError here.
        System.loadLibrary("core");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The plain preference file must exist before loadSettings and getPreferences are used,
        // and it is the fallback store when encryption setup fails.
        defaultPrefs = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
        new HashMap<>();
        bounceAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce);
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        getProLabel = getString(R.string.GetPRO);
        lovibondLabel = getString(R.string.Lovibond);
        srmLabel = getString(R.string.SRM);
        ebcLabel = getString(R.string.EBC);
        dayLabel = getString(R.string.Day);
        hourLabel = getString(R.string.HOUR);
        minuteLabel = getString(R.string.min);
        // Failures are only logged, leaving encryptedPreferences null so the rest of startup runs
        // against the plain store.
        try {
            setupEncryptedPreferences();
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }
        if (hasEncryptedPreferences()) {
            crashlogin = encryptedPreferences.getString("appID", "");
            // On the first run with a working encrypted store, 32 symbols are drawn uniformly from
            // the 36-character alphabet with SecureRandom and saved, so later launches reuse the
            // same id.
            if (crashlogin.isEmpty()) {
                SecureRandom sr = new SecureRandom();
                String tmp = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
                char[] stringChars = new char[32];
                for (int i = 0; i < 32; i++) {
                    stringChars[i] = tmp.toCharArray()[sr.nextInt(tmp.toCharArray().length)];
                }
                crashlogin = new String(stringChars);
                SharedPreferences.Editor editor = encryptedPreferences.edit();
                editor.putString("appID", crashlogin);
                // commit writes synchronously, so the id is on disk before startup continues.
                editor.commit();
            }
        }
        // These reads come after the encrypted-store setup so that getPreferences returns the
        // encrypted store whenever it could be opened.
        purchaseCheckedOnServer = getPreferences().getInt("purchaseCheckedOnServer", 0);
        purchaseState = getPreferences().getInt("purchaseState", 0);
        licenseKey = getPreferences().getString("lic", "");
        pinCode = getPreferences().getString("pin", "");
        dataDirPath = getApplicationContext().getApplicationInfo().dataDir;
        // appContext must be set before any static helper that uses it, such as dpToPx or
        // showErrorSnackbar, is called.
        appContext = getApplicationContext();
        loadSettings(appContext);
        purchaseHelper = new RecipeDatabase(appContext);
        styleDatabase = new StyleDbHelper(appContext);
        // A freshly created recipe database is seeded from the bundled recipe asset; a failure to
        // open it is only logged.
        if (purchaseHelper.created) {
            try {
                RecipeBackup.importRecipes(appContext.getAssets().open("recipe.jblb"), true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Style rows are imported in one transaction: if importStyles throws, endTransaction rolls
        // the import back and the initBJCP flag is not written, because setTransactionSuccessful
        // and the flag both come after the import.
        if (styleDatabase.recreated) {
            styleDatabase.db.beginTransaction();
            try {
                styleDatabase.importStyles();
                styleDatabase.db.setTransactionSuccessful();
                SharedPreferences.Editor editor = defaultPrefs.edit();
                editor.putBoolean("initBJCP", true);
                editor.apply();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                styleDatabase.db.endTransaction();
            }
        }
        minusIcon = getDrawable(R.drawable.ic_minus);
        crossIcon = getDrawable(R.drawable.ic_krest);
        warningIcon = getDrawable(R.drawable.ic_warrning);
        okIcon = getDrawable(R.drawable.ic_ok);
        errorIcon = getDrawable(R.drawable.ic_error);
        infoIcon = getDrawable(R.drawable.ic_info);
        proIcon = getDrawable(R.drawable.ic_pro);
        questionIcon = getDrawable(R.drawable.ic_question);
        greyTextColor = ColorStrings.fromColorRes(R.color.grey_text);
        // The billing client is built with pending purchases enabled and a listener bound to this
        // Bill, then connected at once; Bill.context must be non-null or startup stops with
        // IllegalArgumentException.
        bill = new Bill(this);
        Context billContext = bill.context;
        BillingUpdateListener updateListener = new BillingUpdateListener(bill);
        if (billContext == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        bill.billingClient = BillingClient.newBuilder(billContext).enablePendingPurchases().setListener(updateListener).build();
        bill.connectBilling();
        googleAccountHelper = new GoogleAccountHelper(this);
        authStore = new AuthStore(this);
        // Auth values are loaded before updatePurchaseState, which chooses the check path from
        // whether the token is empty.
        SharedPreferences preferences = getPreferences();
        authStore.login = preferences.getString("login", "");
        authStore.token = preferences.getString("token", "");
        authStore.tokenRefresh = preferences.getString("token_r", "");
        updatePurchaseState();
        // Notification channels exist only on API 26 and later; on older versions newRecipeChannel
        // stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.ChanelNewRecipeName);
            String description = getString(R.string.ChanelNewRecipeDescription);
            newRecipeChannel = new NotificationChannel("DEV.BRADAVIO.BLB.CHANNEL_NEW_RECIPE", name, NotificationManager.IMPORTANCE_DEFAULT);
            newRecipeChannel.setDescription(description);
            NotificationChannel newVersionChannel = new NotificationChannel("DEV.BRADAVIO.BLB.CHANNEL_NEW_VERSION_AVALIBLE", getString(R.string.UpdateNotify), NotificationManager.IMPORTANCE_HIGH);
            newVersionChannel.setDescription(getString(R.string.UpdateNotify));
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(newRecipeChannel);
            notificationManager.createNotificationChannel(newVersionChannel);
        }
        jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Job id 1 with a period of 42,000,000 ms, which is 11 hours 40 minutes; it persists
        // across reboots and needs any network. Scheduling the same id on every launch replaces
        // the earlier job rather than adding another.
        JobInfo.Builder builder = new JobInfo.Builder(1,
                new ComponentName(getPackageName(), NewRecipeCheckJob.class.getName()));
        builder.setPeriodic(42000000L)
                .setPersisted(true)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        jobScheduler.schedule(builder.build());
    }

    /**
     * Shows a 3-second snackbar with one action button and the question icon drawn at the left of
     * the text; the 40 dp left padding leaves room for that icon, and up to five lines of text are
     * shown.
     */
    public static void showSnackbarWithAction(View view, String text, String buttonTitle, View.OnClickListener onClickListener) {
        Snackbar wrap = Snackbar.make(view, text, 3000);
        wrap.setAction(buttonTitle, onClickListener);
        View sbView = wrap.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setMaxLines(5);
        textView.setPadding(dpToPx(40), 0, 0, 0);
        textView.setForegroundGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        textView.setForeground(questionIcon);
        wrap.show();
    }

    /**
     * Shows a snackbar for duration ms, where image picks the left icon: 1 ok, 2 warning, 3 error,
     * 4 info. A value of 0 keeps the default snackbar look, and any other value adds the padding
     * and line limit without an icon.
     */
    public static void showSnackbar(View view, String string, int duration, int image) {
        Snackbar wrap = Snackbar.make(view, string, duration);
        if (image != 0) {
            View snackbar = wrap.getView();
            TextView textView = snackbar.findViewById(R.id.snackbar_text);
            textView.setMaxLines(5);
            textView.setPadding(dpToPx(40), 0, 0, 0);
            textView.setForegroundGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            switch (image) {
                case 1:
                    textView.setForeground(okIcon);
                    break;
                case 2:
                    textView.setForeground(warningIcon);
                    break;
                case 3:
                    textView.setForeground(errorIcon);
                    break;
                case 4:
                    textView.setForeground(infoIcon);
                    break;
                default:
                    break;
            }
        }
        wrap.show();
    }

    /**
     * Converts dp to pixels with the screen density and rounds half up by adding 0.5 before
     * truncating: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px. It reads appContext, so it throws
     * NullPointerException if called before onCreate.
     */
    public static int dpToPx(int dp) {
        float density = appContext.getResources().getDisplayMetrics().density;
        return (int) ((dp * density) + 0.5f);
    }

    /**
     * Ten-second snackbar whose action, labelled with getProLabel, opens the payment screen; the
     * pro icon sits in the padded left area.
     */
    public static void showSnackbarWithGetPro(View view, String text) {
        Snackbar wrap = Snackbar.make(view, text, 10000);
        wrap.setAction(MyApp.getProLabel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPaymentActivity();
            }
        });
        View sbView = wrap.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setMaxLines(5);
        textView.setPadding(dpToPx(40), 0, 0, 0);
        textView.setForegroundGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        textView.setForeground(proIcon);
        wrap.show();
    }

    /**
     * Maps a server response code to a message and shows it for 5 seconds with the warning icon.
     * Codes 8, 9, 10, 11, 12 and 999 show only their fixed text, and the others append
     * responseStr, so code 1 with "timeout" gives the internet-error text followed by ": timeout".
     * Codes 2 and 4 share one message, and unlisted codes use the generic unknown-error text plus
     * responseStr.
     */
    public static void showErrorSnackbar(int response, String responseStr, View view) {
        String message;
        switch (response) {
            case 2:
                message = appContext.getString(R.string.DataRequestError) + ": " + responseStr;
                break;
            case 1:
                message = appContext.getString(R.string.InternetError) + ": " + responseStr;
                break;
            case 3:
                message = appContext.getString(R.string.AccountSingInError) + ": " + responseStr;
                break;
            case 4:
                message = appContext.getString(R.string.DataRequestError) + ": " + responseStr;
                break;
            case 8:
                message = appContext.getString(R.string.CheckTimeSettings);
                break;
            case 5:
                message = appContext.getString(R.string.OldAPIError) + ": " + responseStr;
                break;
            case 6:
                message = appContext.getString(R.string.ThreeDaysPurchase) + ": " + responseStr;
                break;
            case 9:
                message = appContext.getString(R.string.PINRegError);
                break;
            case 999:
                message = appContext.getString(R.string.UnknownError);
                break;
            case 7:
                message = appContext.getString(R.string.SetPublicProfileFirst) + ": " + responseStr;
                break;
            case 10:
                message = appContext.getString(R.string.InvalidUserPassword);
                break;
            case 12:
                message = appContext.getString(R.string.PasswordInvalide);
                break;
            case 11:
                message = appContext.getString(R.string.EmailAlreadyTaken);
                break;
            default:
                message = appContext.getString(R.string.SorryGPUnknownError) + ": " + responseStr;
        }
        showSnackbar(view, message, 5000, 2);
    }

    public static boolean hasEncryptedPreferences() {
        return encryptedPreferences != null;
    }

    /**
     * The license, pin, purchase and auth values in this code are read through here: the encrypted
     * store when setup succeeded, otherwise the plain preference file.
     */
    public static SharedPreferences getPreferences() {
        if (hasEncryptedPreferences()) {
            return encryptedPreferences;
        } else {
            return defaultPrefs;
        }
    }

    /**
     * Prefers the token path: a non-empty auth token gives 0, otherwise a signed-in account gives
     * 1, otherwise -1. authStore and googleAccountHelper must already exist, so onCreate calls
     * this only after creating both and loading the token.
     */
    public static void updatePurchaseState() {
        purchaseChecking = !authStore.token.isEmpty() ? 0 : (googleAccountHelper.getSignedInAccount(appContext) != null ? 1 : -1);
    }

    /**
     * Re-evaluates the path chosen earlier at call time: path 0 asks authStore, path 1 checks
     * again for a signed-in account, and -1 or any other value counts as unlicensed.
     */
    public static boolean isLicensed() {
        switch (purchaseChecking) {
            case 0:
                return authStore.isLoggedIn();
            case 1:
                return googleAccountHelper.getSignedInAccount(appContext) != null;
            default:
                return false;
        }
    }

    /**
     * Reads the settings the way RecipeListActivity.onCreate and RefActivity.onResume do, so that
     * a screen reading them first does not get null. SettingsActivity calls it on every change.
     */
    public static void loadSettings(Context context) {
        // The net sort order is stored as an int, while the other settings are stored as numeric
        // strings and parsed, so a non-numeric stored string makes parseInt throw
        // NumberFormatException. Missing keys fall back to id 0, except the FG method, which
        // defaults to 1.
        netSortOrder = SortOrder.fromId(defaultPrefs.getInt("PREF_RECIPES_NET_SORT", 0));
        abvMethod = AbvMethod.fromId(Integer.parseInt(defaultPrefs.getString(context.getString(R.string.PREF_ABV_METHOD), "0")));
        fgMethod = FgMethod.fromId(Integer.parseInt(defaultPrefs.getString(context.getString(R.string.PREF_FG_METHOD), "1")));
        themeMode = Theme.fromId(Integer.parseInt(defaultPrefs.getString(context.getString(R.string.PREF_THEME), "0")));
        potencyUnit = PotencyUnit.fromId(Integer.parseInt(defaultPrefs.getString(context.getString(R.string.PREF_POTENCIAL_UNIT), "0")));
        tempUnit = TempUnit.fromId(Integer.parseInt(defaultPrefs.getString(context.getString(R.string.PREF_TEMP), "0")));
        colorUnit = ColorUnit.fromId(Integer.parseInt(defaultPrefs.getString(context.getString(R.string.PREF_GRAIN_COLOR), "0")));
        unitSystem = UnitSystem.fromId(Integer.parseInt(defaultPrefs.getString(context.getString(R.string.PREF_UNITS), "0")));
    }

    /**
     * Implemented in the native library loaded by the static block.
     */
    public static native String getName();

    /**
     * Builds and validates an AES-256 GCM key spec for the fixed master-key alias and creates that
     * key in the Android keystore when it is absent. It then prepares Tink keysets for preference
     * names and values and opens the encrypted store over the "core_settings" file. Any failure
     * propagates as an exception and leaves encryptedPreferences unset.
     */
    public final void setupEncryptedPreferences() throws IOException, GeneralSecurityException {
        KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder("_androidx_security_master_key_",
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes("GCM").setEncryptionPaddings("NoPadding").setKeySize(256).build();
        getApplicationContext().getApplicationContext();
        if (!"_androidx_security_master_key_".equals(spec.getKeystoreAlias())) {
            throw new IllegalArgumentException("KeyGenParamSpec's key alias does not match provided alias (_androidx_security_master_key_ vs "
                    + spec.getKeystoreAlias());
        }
        if (MasterKeys.AES256_GCM_SPEC == null) {
            spec = new KeyGenParameterSpec.Builder("_androidx_security_master_key_",
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes("GCM").setEncryptionPaddings("NoPadding").setKeySize(256).build();
        }
        Objects.requireNonNull(spec, "KeyGenParameterSpec was null after build() check");
        int masterKeyConstant = MasterKey.DEFAULT_AES_GCM_MASTER_KEY_SIZE;
        // The master key must be AES-256 GCM without padding, for encryption and decryption
        if (spec.getKeySize() != 256) {
            throw new IllegalArgumentException("invalid key size, want 256 bits got " + spec.getKeySize() + " bits");
        }
        if (!Arrays.equals(spec.getBlockModes(), new String[]{"GCM"})) {
            throw new IllegalArgumentException("invalid block mode, want GCM got " + Arrays.toString(spec.getBlockModes()));
        }
        if (spec.getPurposes() != (KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)) {
            throw new IllegalArgumentException("invalid purposes mode, want PURPOSE_ENCRYPT | PURPOSE_DECRYPT got " + spec.getPurposes());
        }
        if (!Arrays.equals(spec.getEncryptionPaddings(), new String[]{"NoPadding"})) {
            throw new IllegalArgumentException("invalid padding mode, want NoPadding got " + Arrays.toString(spec.getEncryptionPaddings()));
        }
        if (spec.isUserAuthenticationRequired() && spec.getUserAuthenticationValidityDurationSeconds() < 1) {
            throw new IllegalArgumentException("per-operation authentication is not supported (UserAuthenticationValidityDurationSeconds must be >0)");
        }
        // Create the master key in the Android keystore if it does not exist yet
        String keystoreAlias = spec.getKeystoreAlias();
        // load(null) initializes the AndroidKeyStore provider, which reads from no input stream.
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        if (!keyStore.containsAlias(keystoreAlias)) {
            try {
                KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
                keyGenerator.init(spec);
                keyGenerator.generateKey();
            } catch (ProviderException e) {
                // Wraps the keystore provider failure in a checked GeneralSecurityException, so
                // the catch in onCreate handles it instead of the app crashing.
                throw new GeneralSecurityException(e.getMessage(), e);
            }
        }
        String masterKeyAlias = spec.getKeystoreAlias();
        String prefFileName = "core_settings";
        Context applicationContext = getApplicationContext();
        // Names get deterministic AES-SIV encryption, so the same preference name always maps to
        // the same stored key and lookups work; values use randomized AES-GCM.
        EncryptedSharedPreferences.PrefKeyEncryptionScheme keyScheme = EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV;
        EncryptedSharedPreferences.PrefValueEncryptionScheme valueScheme = EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM;
        // Tink primitives must be registered before any keyset handle or primitive is obtained.
        TinkConfig.register();
        Context context = applicationContext.getApplicationContext();
        // Each keyset is kept in the same "core_settings" file under its own entry and is wrapped
        // by the keystore master key named in the URI.
        KeysetHandle keyKeysetHandle = new AndroidKeysetManager.Builder().withKeyTemplate(KeyTemplates.get(keyScheme.name()))
                .withSharedPref(context, "__androidx_security_crypto_encrypted_prefs_key_keyset__", prefFileName)
                .withMasterKeyUri("android-keystore://" + masterKeyAlias).build().getKeysetHandle();
        KeysetHandle valueKeysetHandle = new AndroidKeysetManager.Builder().withKeyTemplate(KeyTemplates.get(valueScheme.name()))
                .withSharedPref(context, "__androidx_security_crypto_encrypted_prefs_value_keyset__", prefFileName)
                .withMasterKeyUri("android-keystore://" + masterKeyAlias).build().getKeysetHandle();
        DeterministicAead keyAead = keyKeysetHandle.getPrimitive(DeterministicAead.class);
        Aead valueAead = valueKeysetHandle.getPrimitive(Aead.class);
        // Opens the encrypted store with the same file, alias and schemes, so it works on the
        // keyset entries prepared above.
        encryptedPreferences = EncryptedSharedPreferences.create(prefFileName, masterKeyAlias, context,
                keyScheme, valueScheme);
    }

    /**
     * Server callbacks are accepted at the application level and ignored.
     */
    @Override
    public void onResponse(int response, String responseStr) { }

    @Override
    public void onError(String message) { }

    /**
     * Starts the payment screen from the application context; FLAG_ACTIVITY_NEW_TASK is required
     * because no activity is launching it.
     */
    public static void openPaymentActivity() {
        Intent intent = new Intent(appContext, PaymentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    /**
     * Sets the app-wide night mode for DARK, LIGHT and SYSTEM; any other value, including null,
     * leaves the current mode unchanged.
     */
    public static void applyTheme(Theme theme) {
        if (theme == Theme.DARK) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else if (theme == Theme.LIGHT) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else if (theme == Theme.SYSTEM) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }
}
