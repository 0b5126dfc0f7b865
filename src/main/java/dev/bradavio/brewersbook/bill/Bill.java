/*
 * Decides whether the in-app product "full_ver_1" has been bought and sets MyApp.limitedMode to
 * match. It uses three sources: the Google Play Billing purchase list, a remote server for older
 * purchases, and a DSA-signed license string. checkPurchase drives the flow: it queries purchases
 * and acknowledges new ones through acknowledgePurchase. It accepts recent purchases directly; for
 * the rest it starts a ServerRequestTask, whose onPostExecute feeds applyPurchaseResult. Shared
 * state sits in static MyApp fields mirrored into SharedPreferences, so a server answer changes
 * later checks. The constructor never assigns billingClient, so it must be set before any billing
 * method runs.
 */
package dev.bradavio.brewersbook.bill;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import app.cloud.ServerCallback;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.Gson;

import dev.bradavio.brewersbook.InfoActivity;
import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;
import dev.bradavio.brewersbook.netlib.RecipeLib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class Bill {

    /**
     * Implemented in native code; its result is read once in the constructor and becomes the
     * endpoint every ServerRequestTask posts to.
     */
    public native String getURL();
    public final String serverUrl;
    public final String appName;
    public Context context;
    public BillingClient billingClient;
    /**
     * Overwritten by checkPurchase with the token and order of the matching purchase;
     * verifyLicense also sets orderId from the license's sn field.
     */
    public String purchaseToken = "";
    public String orderId = "";
    /**
     * Filled asynchronously by querySkuDetails, keyed by SKU, and empty until Google Play answers
     * with OK.
     */
    public Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    /**
     * Set by checkPurchase from its context argument and notified by applyPurchaseResult when a
     * server check finishes.
     */
    public PurchaseListener listener;
    /**
     * Holds the last purchase-check task so that checkPurchase never starts a second one while one
     * is still running.
     */
    public ServerRequestTask checkTask;
    public Gson gson;

    /**
     * The context must implement PurchaseListener, otherwise the cast throws. Returns true only
     * when the final state is 0; states 2 and 20 unlock the app but still return false.
     */
    public boolean checkPurchase(Context context) {

         listener = (PurchaseListener) context;

         // Starting at 100 means a missing purchase list falls into the default branch below and
         // turns on limited mode.
         int globalPurchaseState = 100;

         if(billingClient.isReady()) {
             Purchase.PurchasesResult result = billingClient.queryPurchases("inapp");

             if(result != null && result.getPurchasesList() != null) {
                 List<Purchase> purchases = result.getPurchasesList();

                 // 100 - no purchase found, 0 - purchased, 2 - pending or not yet acknowledged
                 int localPurchaseState = 100;
                 // Once a list exists, the global state 0 means "nothing overrides the local
                 // result"; with no matching purchase the local 100 is copied in at the end.
                 globalPurchaseState = 0;

                 for (Purchase purchase : purchases) {

                     // Only the first SKU of each purchase is compared, so a purchase must carry
                     // at least one SKU.
                     if (purchase.getSkus().get(0).equals("full_ver_1")) {

                         purchaseToken = purchase.getPurchaseToken();
                         orderId = purchase.getOrderId();

                         boolean isAcknowledged = purchase.isAcknowledged();
                         int purchaseState = purchase.getPurchaseState();

                         // A pending purchase gives 2 and any other state gives 0, before
                         // acknowledgement and age are considered.
                         localPurchaseState = (purchaseState != Purchase.PurchaseState.PENDING) ? 0 : 2;

                         // The acknowledge call is asynchronous, so this pass reports 2 and skips
                         // the age and server checks for this purchase; a later call sees it
                         // acknowledged.
                         if(!isAcknowledged) {
                             acknowledgePurchase(purchase);
                             localPurchaseState = 2;
                             continue;
                         }

                         // A stored server verdict takes precedence over the purchase-age rule.
                         if(MyApp.purchaseCheckedOnServer == 1) {
                             globalPurchaseState = MyApp.purchaseState;
                         } else {

                             // Both times are turned into whole seconds so that they can be
                             // compared with the second-based limits below.
                             long timeEpoch = purchase.getPurchaseTime() / 1000L;
                             long localEpoch = System.currentTimeMillis() / 1000L;

                             // a purchase of the last 3 days with a plausible time is accepted without a server check
                             if (localEpoch - timeEpoch <= 259200L && timeEpoch - localEpoch <= 3600L && timeEpoch != 0L) {
                                 // For example, a purchase 172800 seconds (two days) old passes.
                                 // One 300000 seconds old, one stamped more than 3600 seconds
                                 // ahead of the device clock, or one with time 0 goes to the
                                 // server instead.
                                 globalPurchaseState = 0;
                             } else {

                                 try {
                                     String request = buildRequestBody(purchase, 3);
                                     // An AsyncTask can run only once, so a new instance is
                                     // created, and only if no earlier check is still pending.
                                     if (checkTask == null || checkTask.getStatus() == AsyncTask.Status.FINISHED) {
                                         checkTask = new ServerRequestTask(3);
                                         checkTask.execute(request);
                                     }

                                 } catch (UnsupportedEncodingException e) {
                                     e.printStackTrace();
                                 }
                                 // The server verdict arrives later through applyPurchaseResult;
                                 // this call reports 20 as "waiting".
                                 globalPurchaseState = 20;
                             }
                         }

                     }

                 }

                 // The local state wins only when nothing set a global verdict. If several
                 // purchases match, the last one's local state is used.
                 if (globalPurchaseState == 0) {
                     globalPurchaseState = localPurchaseState;
                 }
             }

         }  else { // no google client
             // The connection starts asynchronously and is not ready during this call; a later
             // checkPurchase finds the client ready.
             connectBilling();
             if(MyApp.purchaseCheckedOnServer == 1) {
                 globalPurchaseState = MyApp.purchaseState;
             } else {
                 // Uses the context given to the constructor, not the one passed to this method.
                 Toast.makeText(this.context, this.context.getString(R.string.Connecting_to_GooglePlay), Toast.LENGTH_LONG).show();
             }
         }

         // 0 unlocks fully, and 2 and 20 also unlock while confirmation is awaited. 1 (refunded),
         // 4 (unknown) and every other value, including 100, switch limited mode on.
         switch (globalPurchaseState) {
             case 0 : {
                 MyApp.limitedMode = false;
                 break;
             }
             case 1 : {
                 MyApp.limitedMode = true;
                 String text = context.getString(R.string.Payment_was_refunded);
                 Toast.makeText(context, text, Toast.LENGTH_LONG).show();
                 break;
             }

             case 2 : {
                 MyApp.limitedMode = false;
                 String text = context.getString(R.string.Waiting_for_confirmation);
                 Toast.makeText(context, text, Toast.LENGTH_LONG).show();
                 break;
             }
             case 4 : {
                 MyApp.limitedMode = true;
                 String text = this.context.getString(R.string.Unknownstateofpayment);
                 Toast.makeText(context, text, Toast.LENGTH_LONG).show();
                 break;
             }
             case 20 : {
                 MyApp.limitedMode = false;
                 String text = this.context.getString(R.string.Waiting_for_server_purchase_check);
                 Toast.makeText(context, text, Toast.LENGTH_LONG).show();
                 break;
             }
             default : {
                 MyApp.limitedMode = true;
                 break;
             }
         }

        return globalPurchaseState == 0;

    }

    /**
     * serverUrl comes from the native getURL and appName from MyApp.getName(); appName is later
     * the only host that ServerRequestTask's hostname verifier accepts.
     */
    public Bill(Context context) {
        this.context = context;
        this.gson = new Gson();
        this.serverUrl = getURL();

        this.appName = MyApp.getName();
    }

    /**
     * A LinkedHashMap keeps insertion order, so fields are always sent as app, request, orderID,
     * scu, time, token. Each key and value is URL-encoded as UTF-8, and pairs are joined with '&';
     * for example, request 3 yields "...&request=3&orderID=...". The purchase time goes out as
     * milliseconds in decimal.
     */
    public final String buildRequestBody(Purchase purchased, int request) throws UnsupportedEncodingException {

        Map<String, Object> defines = new LinkedHashMap<String, Object>();
        defines.put("app", MyApp.shortName);
        defines.put("request", request); //3 - Check this purchase!
        defines.put("orderID", purchased.getOrderId());
        defines.put("scu", purchased.getSkus().get(0));
        defines.put("time", purchased.getPurchaseTime());
        defines.put("token", purchased.getPurchaseToken());

        StringBuilder postData = new StringBuilder();
        for (Map.Entry<String, Object> param : defines.entrySet()) {
            // Puts '&' only between pairs, never before the first one.
            if (postData.length() != 0) postData.append('&');
            postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
            postData.append('=');
            postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }

        return postData.toString();
    }

    /**
     * Runs asynchronously. On response code 0 it goes on to load SKU details; codes -3, 3 and 1
     * show a toast, and other codes stay silent. A later disconnect is ignored, so reconnection
     * happens only when a caller invokes this again.
     */
    public final void connectBilling() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                String text ="";
                boolean showMessage = false;
                switch (billingResult.getResponseCode()) {
                    case 0 : {
                        querySkuDetails();
                        break;
                    }
                    case -3 : {
                        text ="Google Play SERVICE TIMEOUT";
                        showMessage = true;
                        break;
                    }
                    case 3 : {
                        text ="Google Play UNAVAILABLE";
                        showMessage = true;
                        break;
                    }
                    case 1 : {
                        text ="Canceled by user";
                        showMessage = true;
                        break;
                    }
                    default:
                }
                if(showMessage) Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * If the client is not ready, this starts a connection and returns; the connection's success
     * callback calls this method again, so the query runs only against a ready client.
     */
    public final void querySkuDetails() {
        if(!billingClient.isReady()) {
            connectBilling();
            return;
        }

        List<String> skuList = new ArrayList<>();
        skuList.add("full_ver_1");
        List<String> skuList1 = new ArrayList<>(skuList);

        SkuDetailsResponseListener listener = new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) {

                int responseCode = result.getResponseCode();
                switch (responseCode) {
                    // On OK each returned detail is stored under its SKU, replacing any earlier
                    // entry; other codes leave the map unchanged.
                    case 0 : {
                        for (SkuDetails details : list) {
                            skuDetailsMap.put(details.getSku(), details);
                        }
                    }
                    case 1: {
                        break;
                    }
                }
            }
        };

        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList1).setType("inapp").build();
        billingClient.querySkuDetailsAsync(params, listener);
    }

    /**
     * Only responseCode 0 is accepted. The server's purchaseState is stored statically and in
     * preferences so that later checkPurchase calls use it instead of the age rule; the listener
     * then receives "PurchaseStatus: N" together with the state.
     */
    public static void applyPurchaseResult(Bill bill, PurchaseResponse localResponse) {

        if (localResponse.responseCode != 0) return;
        MyApp.purchaseCheckedOnServer = 1;
        MyApp.purchaseState = localResponse.purchaseState;

        SharedPreferences.Editor e = MyApp.getPreferences().edit();
        if(e != null) {
            e.putInt("purchaseCheckedOnServer", 1);
            e.putInt("purchaseState", localResponse.purchaseState);
            // commit writes synchronously, so the cached verdict is on disk before the listener is
            // told.
            e.commit();
        }

        PurchaseListener listener = bill.listener;

        if(listener != null) {
            StringBuilder text = new StringBuilder();
            text.append(bill.context.getString(R.string.PurchaseStatus));
            text.append(": ");
            text.append(localResponse.purchaseState);

            listener.onPurchaseStatus(text.toString(), localResponse.purchaseState);
        }
    }

    /**
     * Acts only on purchases that are neither acknowledged nor pending. On an OK reply it records
     * the pay time and resets the server-check flags, so the next checkPurchase has to validate
     * again, by age or through the server.
     */
    public void acknowledgePurchase(final Purchase purchase) {

        boolean isAcknowledged = purchase.isAcknowledged();
        int purchaseState = purchase.getPurchaseState();

        // 1 - purchased, 2 - pending
        final int purchaseState2 = (purchaseState != Purchase.PurchaseState.PENDING) ? 1 : 2;

        if(!isAcknowledged && purchaseState2 == 1) {
            // Cleared before the request is sent; nothing in this method sets it back.
            MyApp.purchaseAcknowledged = false;

            BillingClient billingClient = this.billingClient;

            String purchaseToken = purchase.getPurchaseToken();
            // A null token cannot be acknowledged, so it is rejected before any request is built.
            if (purchaseToken == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            } else {

                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken).build();

                AcknowledgePurchaseResponseListener listener =
                        new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult g) {
                                int responseCode = g.getResponseCode();

                                switch (responseCode) {
                                    case 0 : {
                                        SharedPreferences.Editor e = MyApp.getPreferences().edit();
                                        long localEpoch = System.currentTimeMillis() / 1000L;
                                        e.putLong("purchasePayTime", localEpoch);
                                        e.putInt("purchaseCheckedOnServer", 0);
                                        // 100 is the "no purchase found" code; with
                                        // purchaseCheckedOnServer at 0, checkPurchase will not
                                        // reuse any cached verdict.
                                        int purchaseState2 = 100;
                                        e.putInt("purchaseState", purchaseState2);
                                        e.commit();
                                        MyApp.purchaseCheckedOnServer = 0;
                                        MyApp.purchaseState = purchaseState2;
                                        CharSequence text = context.getText(R.string.PurchaseHasBeenСonfirmed);
                                        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
                                        break;
                                    }
                                }
                            }

                        };


                billingClient.acknowledgePurchase(params, listener);

            }

        }

    }

    /**
     * Returns 0 only if the DSA signature over the decoded JSON is valid and the license appID
     * equals MyApp.crashlogin; in every other case it returns 100. On success it marks the
     * purchase as server-confirmed in MyApp, so checkPurchase unlocks without a Play query result.
     */
    public int verifyLicense(String encodedJson, boolean askServerBeforeOk) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {

        int result = 100;

        // verify with public key; the license is "<base64 json>.<base64 signature>"
        String[] parts = encodedJson.split("\\.");

        // Input without a '.' throws ArrayIndexOutOfBoundsException; parts after the second are
        // ignored.
        byte[] sig = Base64.decode(parts[1], Base64.DEFAULT);
        byte[] json = Base64.decode(parts[0], Base64.DEFAULT);
        String originalJson = new String(json, StandardCharsets.UTF_8);

        // Parsed before verification, but lic is read only after the signature check passes.
        RecipeLib.LicenseInfo lic = gson.fromJson(originalJson, RecipeLib.LicenseInfo.class);

        // DER X.509 public key in Base64; it is decoded into a DSAPublicKey for SHA256withDSA
        // verification.
        final String pubKey = "MIIDRjCCAjkGByqGSM44BAEwggIsAoIBAQC5WW4+9Aba32L0kAauAlfmvZkxRiX5\n" +
                "mw/OYpJ00IdnhcWCKv3aJa4E5X4YnIFbzNS1wUXqatMi+gZZY4m5THvISPyDvKZU\n" +
                "FGWLmCXujgqaU1EVfVYH3YMH3swPQVMfCNEKeHNwOneaLyE65JkzmAavZBExitLd\n" +
                "QvzXbthiSnrcsd+1IOsirAWrNxXdnfp+9/l48kIRSu2axNReOGd+IKWTay7QVO24\n" +
                "mk0WRfB7rTbhUtmQ/VnmVbvMemWhSzclQEuK7ntIctDV1yRm/vwlX4ohmSuAjhi8\n" +
                "2nlJFC/IMOyrfR4M660KmLUncXUoDz5NS4tA7o9hIf6Q1++fCzD0ZBJ/AiEA52uw\n" +
                "7ulCW/eCFq6lj8xnTpryCI6Rrh7fWw6Xh5thOf8CggEAAgKVCwVd8GmjhhY66eu+\n" +
                "X4gAWXb0S7yZd7WgWgDHpY0JasMhdUugVxDZnXYTggk8KNzneqoBtCUCA3eLkrs2\n" +
                "BhW93ftzhlatx1Ugk5XkNZeE4fB6KENbUrT/81sF7Kdpdf3TjVZVPpcO6kQlgAaI\n" +
                "dE8u53pn6DlIdtVaiE6iF124EncThdWDwAaUM8EdJWzrLd1LUSLhDUtUqjRB0BX/\n" +
                "LFxl5U6PTXlpYteQWCcbnetJhfsdm7hDnJta1/nK9duQuLeFEkFPkI3ouRI+NQXs\n" +
                "mMyyv+gIgcZpVq1Cy1IjUHgtkeHkb+suF8hJttkZMgjmQOrar1OJCVsFskYtK3EW\n" +
                "9QOCAQUAAoIBAFp55OusvVth2F8/Q5j9EUW3neLzeaBW0tareUUFe2chWseDliej\n" +
                "KhqfAgF8CwPbI0ixz+XqyIrCeK5MIYojjtaviyqINSHa9Yh4rdDVJBeahbUAKUoO\n" +
                "h+wmPocfCtFJfQnJu+AECTbbfJcsCwpQWjrSTSHbjSTGHADgyQtXb4BG5UAg9RQU\n" +
                "XOyBY2uY9T0/o/sJyYOu46m/EIWwY81jq3QAEAXvm4z15VTZgWggrEOGwRSGJQbi\n" +
                "5i+wZaES8+njSVONbFAX7if/iEDNqG1NLyYeYVdFlEh63Wm5QVP5/xIYnszQNfnK\n" +
                "WPFxu6c29WFO22c8YZnUKa0bcHTPYWkw/Zo=";

        Signature sg = Signature.getInstance("SHA256WithDSA");
        DSAPublicKey pubK = (DSAPublicKey) KeyFactory.getInstance("DSA").generatePublic(new X509EncodedKeySpec(Base64.decode(pubKey, 0)));
        sg.initVerify(pubK);
        // The signature covers the decoded JSON bytes, not the Base64 text.
        sg.update(json);
        if(sg.verify(sig)) {
            // A valid signature alone is not enough; the license must name this install's
            // crashlogin value.
            if (lic.appID!=null && lic.appID.equals(MyApp.crashlogin)) {
                MyApp.purchaseCheckedOnServer = 1;
                MyApp.purchaseState = 0;
                MyApp.lastRecipeResult = lic;
                result = 0;

                // The full license string is kept so that it can be sent to the server in request
                // 41.
                lic.lic = encodedJson;
                orderId = lic.sn;

                // The result is already 0 here; the optional server request 41 goes through
                // RecipeLib, and its reply is handled there, not by this method.
                if(askServerBeforeOk) {

                    RecipeLib cloud = new RecipeLib(this.context);

                    try {
                        Map<String, Object> defines = new LinkedHashMap<String, Object>();
                        cloud.addApiVersion(defines);
                        defines.put("request", 41);
                        defines.put("lic", MyApp.lastRecipeResult.lic);
                        String request = cloud.encodeParams(defines);

                        // The same single-task guard as checkTask: a new request starts only when
                        // none is running.
                        if (cloud.moduleTask == null || cloud.moduleTask.getStatus() == AsyncTask.Status.FINISHED) {
                            // let the thread go...
                            cloud.moduleTask = cloud.new RequestTask(41);
                            cloud.moduleTask.execute(request);
                        }

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        // Failures are reported through the RecipeLib context's ServerCallback
                        // with code 4, so that context must implement ServerCallback.
                        String text = "UnsupportedEncodingException";
                        ((ServerCallback) cloud.context).onResponse(4, text);
                    }
                }
            }
        }

        return result;

    }

    /**
     * Implemented by the Context passed to checkPurchase; it receives the server's purchase state.
     */
    public static interface PurchaseListener {

        public void onPurchaseStatus(String message, int state);
    }

    /**
     * Gson target for request 2; reasonVoided is copied into the "refunde" preference.
     */
    public class RefundResponse {
        public int responseCode = 6;
        public int reasonVoided = 99;
        public int voidedTimeMillis = 0;

        private RefundResponse() {}
    }

    /**
     * Gson target for request 3; responseCode 0 marks a usable answer, and purchaseState is copied
     * into MyApp.
     */
    public class PurchaseResponse {
        public int responseCode = 6;
        public int purchaseState= 1;
        public int voidedTimeMillis = 0;

        private PurchaseResponse() {}
    }

    /**
     * Has no fields; the ping reply is only parsed.
     */
    public class PingResponse {
    }

    /**
     * Posts a form-encoded body to serverUrl on a background thread and keeps the reply in
     * responseBody. onPostExecute then dispatches on requestType: 1 ping, 2 refund, 3 purchase
     * check.
     */
    public class ServerRequestTask extends AsyncTask<String, String, String>
    {

        public int requestType;
        public int failed = 0;
        public String errorMessage = "";
        public String responseBody;
        /**
         * Accepts a TLS session only when its peer host equals appName.
         */
        public HostnameVerifier hostnameVerifier;

        public ServerRequestTask(int requestType) {
            this.requestType = requestType;
            this.responseBody = "";
            hostnameVerifier = new HostnameVerifier(){
                @Override
                public boolean verify(String hostname, SSLSession sslSession) {

                    if (sslSession.getPeerHost().equals(appName))
                        return true;

                    return false;
                }
            };
        }

        @Override
        public String doInBackground(String... endPoint) {

            // A single zero byte is sent if UTF-8 encoding of the body fails.
            byte[] postData = {Byte.parseByte("0")};
            try {
                postData = endPoint[0].getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            String data = "";

            URL url = null;
            try {
                url = new URL(serverUrl);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            HttpsURLConnection urlConnection = null;
            try {
                urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setHostnameVerifier(hostnameVerifier);
                // Only the connect phase is limited, to 5000 ms.
                urlConnection.setConnectTimeout(5000);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                urlConnection.setDoOutput(true);

                OutputStream os = urlConnection.getOutputStream();
                os.write( postData );

                // Non-200 replies leave data empty with failed at 0. Gson then returns null for
                // the empty body, and each case's catch absorbs the resulting exception.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    BufferedReader reader ;
                    StringBuilder buffer = new StringBuilder();
                    String line;

                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                    // Lines are concatenated without separators, which is harmless for a JSON
                    // reply.
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line);
                    }
                    data = buffer.toString();

                    reader.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
                // onPostExecute reads this flag, not the returned message, to detect network
                // errors.
                failed = 1;
                errorMessage = e.getMessage();
            }

            urlConnection.disconnect();
            responseBody = data;
            // Returns the error text, which is empty on success.
            return errorMessage;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);

            // Only failed purchase checks open InfoActivity. FLAG_ACTIVITY_NEW_TASK is required
            // because the stored context need not be an Activity.
            if(requestType == 3 && failed == 1) {

                String text = context.getString(R.string.AppServerConectionFailed);
                Intent i = new Intent(context, InfoActivity.class);
                // Builds the message with <br> and <b> tags, passed to InfoActivity under the
                // "info" extra.
                String info = context.getString(R.string.InternetError) + ":<br><b>" + text + "</b><br>" + context.getString(R.string.NetworkInfo);
                i.putExtra("info", info);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
                return;
            }

            switch (requestType) {
                case 1: {

                    try {
                        // the reply is only parsed, nothing is taken from it
                        gson.fromJson(responseBody,
                                PingResponse.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                }
                case 2: {

                    try {
                        RefundResponse response = gson.fromJson(responseBody,
                                RefundResponse.class);

                        if (response.responseCode == 0) {

                            SharedPreferences.Editor e = MyApp.getPreferences().edit();

                            e.putInt("refundeIsChecked", 1);

                            // Both branches store reasonVoided, so "refunde" always equals the
                            // server value.
                            if (response.reasonVoided != 99) e.putInt("refunde", response.reasonVoided);
                            else e.putInt("refunde", 99);

                            e.commit();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                }
                case 3 : {

                    try {
                        PurchaseResponse reponse = gson.fromJson(responseBody,
                                PurchaseResponse.class);

                        // Passes the enclosing Bill, so applyPurchaseResult can reach its listener
                        // and context.
                        applyPurchaseResult(Bill.this, reponse);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                }
            }


        }
    }

}
