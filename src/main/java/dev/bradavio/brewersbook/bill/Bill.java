package dev.bradavio.brewersbook.bill;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import app.cloud.ServerCallback;

import c.a.a.a.b_2;
import c.a.a.a.c_2;
import c.a.a.a.i;
import c.a.a.a.n;
import c.a.a.a.o;
import c.a.a.a.r;
import c.a.a.a.s;
import c.a.a.a.u;
import c.a.a.a.w;
import c.a.a.a.z;
import c.b.b.j;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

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

    public native String getURL();
    public final String serverUrl;
    public final String appName;
    public Context context;
    public c_2 billingClient;
    public String purchaseToken = "";
    public String orderId = "";
    public Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    public PurchaseListener listener;
    public ServerRequestTask checkTask;
    public j gson;

    public boolean checkPurchase(Context context) {

         listener = (PurchaseListener) context;

         int globalPurchaseState = 100;

         if(billingClient.a()) {
             Purchase.a result;
             c.a.a.a.d_2 dbc = (c.a.a.a.d_2) billingClient;
             if (!dbc.a()) {
                 result = new Purchase.a(n.l, null);
             } else if (TextUtils.isEmpty("inapp")) {
                 c.b.a.a.f.e.a.f("BillingClient", "Please provide a valid SKU type.");
                 result = new Purchase.a(n.f, null);
             } else {
                 Future<?> future = dbc.f(new z(dbc, "inapp"), 5000L, null, dbc.c_4);
                 try {
                     result = (Purchase.a) future.get(5000L, TimeUnit.MILLISECONDS);
                 } catch (TimeoutException | CancellationException e) {
                     result = new Purchase.a(n.m, null);
                 } catch (Exception e) {
                     result = new Purchase.a(n.j, null);
                 }
             }

             if(result != null && result.a != null) {
                 List<Purchase> purchases = result.a;

                 // 100 - no purchase found, 0 - purchased, 2 - pending or not yet acknowledged
                 int localPurchaseState = 100;
                 globalPurchaseState = 0;

                 for (Purchase purchase : purchases) {

                     if (purchase.b().get(0).equals("full_ver_1")) {

                         purchaseToken = purchase.a();
                         orderId = purchase.c.optString("orderId");

                         boolean isAcknowledged = purchase.c.optBoolean("acknowledged", true);
                         int purchaseState = purchase.c.optInt("purchaseState", 1);

                         localPurchaseState = (purchaseState != 4) ? 0 : 2;

                         if(!isAcknowledged) {
                             acknowledgePurchase(purchase);
                             localPurchaseState = 2;
                             continue;
                         }

                         if(MyApp.purchaseCheckedOnServer == 1) {
                             globalPurchaseState = MyApp.purchaseState;
                         } else {

                             long timeEpoch = purchase.c.optLong("purchaseTime") / 1000L;
                             long localEpoch = System.currentTimeMillis() / 1000L;

                             // a purchase of the last 3 days with a plausible time is accepted without a server check
                             if (localEpoch - timeEpoch <= 259200L && timeEpoch - localEpoch <= 3600L && timeEpoch != 0L) {
                                 globalPurchaseState = 0;
                             } else {

                                 try {
                                     String request = buildRequestBody(purchase, 3);
                                     if (checkTask == null || checkTask.getStatus() == AsyncTask.Status.FINISHED) {
                                         checkTask = new ServerRequestTask(3);
                                         checkTask.execute(request);
                                     }

                                 } catch (UnsupportedEncodingException e) {
                                     e.printStackTrace();
                                 }
                                 globalPurchaseState = 20;
                             }
                         }

                     }

                 }

                 if (globalPurchaseState == 0) {
                     globalPurchaseState = localPurchaseState;
                 }
             }

         }  else { // no google client
             connectBilling();
             if(MyApp.purchaseCheckedOnServer == 1) {
                 globalPurchaseState = MyApp.purchaseState;
             } else {
                 Toast.makeText(this.context, this.context.getString(R.string.Connecting_to_GooglePlay), Toast.LENGTH_LONG).show();
             }
         }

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

    public Bill(Context context) {
        this.context = context;
        this.gson = new j();
        this.serverUrl = getURL();

        this.appName = MyApp.getName();
    }

    public final String buildRequestBody(Purchase purchased, int request) throws UnsupportedEncodingException {

        Map<String, Object> defines = new LinkedHashMap<String, Object>();
        defines.put("app", MyApp.appCode);
        defines.put("request", request); //3 - Check this purchase!
        defines.put("orderID", purchased.c.optString("orderId"));
        defines.put("scu", purchased.b().get(0));
        defines.put("time", purchased.c.optLong("purchaseTime"));
        defines.put("token", purchased.a());

        StringBuilder postData = new StringBuilder();
        for (Map.Entry<String, Object> param : defines.entrySet()) {
            if (postData.length() != 0) postData.append('&');
            postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
            postData.append('=');
            postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }

        return postData.toString();
    }

    public final void connectBilling() {
        billingClient.b(new c.a.a.a.e_2() {
            @Override
            public void a(c.a.a.a.g billingResult) {

                String text ="";
                boolean showMessage = false;
                switch (billingResult.a) {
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

    public final void querySkuDetails() {
        if(!billingClient.a()) {
            connectBilling();
            return;
        }

        List<String> skuList = new ArrayList<>();
        skuList.add("full_ver_1");
        List<String> skuList1 = new ArrayList<>(skuList);

        i listener = new i() {
            @Override
            public void a(c.a.a.a.g result, List<SkuDetails> list) {

                int responseCode = result.a;
                switch (responseCode) {
                    case 0 : {
                        for (SkuDetails details : list) {
                            skuDetailsMap.put(details.a(), details);
                        }
                    }
                    case 1: {
                        break;
                    }
                }
            }
        };

        c.a.a.a.d_2 dbc = (c.a.a.a.d_2)billingClient;

        c.a.a.a.g result1;
        if (!dbc.a()) {
            result1 = n.l;
        } else {

            if (TextUtils.isEmpty("inapp")) {
                c.b.a.a.f.e.a.f("BillingClient", "Please fix the input params. SKU type can't be empty.");
                result1 = n.f;
            } else {
                ArrayList<o> skulList = new ArrayList();
                Iterator iterator = skuList1.iterator();

                while(true) {
                    if (!iterator.hasNext()) {
                        Future<?> future = dbc.f(new u(dbc, "inapp", skulList, listener), 30000L, new w(listener), dbc.c());
                        if (future != null) {
                            return;
                        }

                        result1 = dbc.e();
                        break;
                    }

                    String sku = (String)iterator.next();
                    if (TextUtils.isEmpty(sku)) {
                        throw new IllegalArgumentException("SKU must be set.");
                    }

                    skulList.add(new o(sku));
                }
            }
        }

        listener.a(result1, null);
    }

    public static void applyPurchaseResult(Bill bill, PurchaseResponse localResponse) {

        if (localResponse.responseCode != 0) return;
        MyApp.purchaseCheckedOnServer = 1;
        MyApp.purchaseState = localResponse.purchaseState;

        SharedPreferences.Editor e = MyApp.getPrefs().edit();
        if(e != null) {
            e.putInt("purchaseCheckedOnServer", 1);
            e.putInt("purchaseState", localResponse.purchaseState);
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

    public void acknowledgePurchase(final Purchase purchase) {

        boolean isAcknowledged = purchase.c.optBoolean("acknowledged", true);
        int purchaseState = purchase.c.optInt("purchaseState", 1 );

        // 1 - purchased, 2 - pending
        final int purchaseState2 = (purchaseState != 4) ? 1 : 2;

        if(!isAcknowledged && purchaseState2 == 1) {
            MyApp.purchaseAcknowledged = false;

            c_2 billingClient = this.billingClient;

            String purchaseToken = purchase.a();
            if (purchaseToken == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            } else {

                c.a.a.a.a params = new c.a.a.a.a();
                params.a = purchaseToken;

                b_2 listener =
                        new b_2() {
                            @Override
                            public void a(c.a.a.a.g g) {
                                int responseCode = g.a;

                                switch (responseCode) {
                                    case 0 : {
                                        SharedPreferences.Editor e = MyApp.getPrefs().edit();
                                        long localEpoch = System.currentTimeMillis() / 1000L;
                                        e.putLong("purchasePayTime", localEpoch);
                                        e.putInt("purchaseCheckedOnServer", 0);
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


                c.a.a.a.d_2 dbc = (c.a.a.a.d_2)billingClient;
                if (!dbc.a()) {
                    listener.a(n.l);
                } else if (TextUtils.isEmpty(purchaseToken)) {
                    c.b.a.a.f.e.a.f("BillingClient", "Please provide a valid purchase token.");
                    listener.a(n.i);
                } else if (!dbc.k) {
                    listener.a(n.b);
                } else {
                    Callable<?> callable = new s(dbc, params, listener);
                    Future<?> future = dbc.f(callable, 30000L, new r(listener), dbc.c());
                    if (future != null) {
                        return;
                    }

                    c.a.a.a.g result = dbc.e();
                    listener.a(result);
                }

            }

        }

    }

    public int verifyLicense(String encodedJson, boolean askServerBeforeOk) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {

        int result = 100;

        // verify with public key; the license is "<base64 json>.<base64 signature>"
        String[] parts = encodedJson.split("\\.");

        byte[] sig = Base64.decode(parts[1], Base64.DEFAULT);
        byte[] json = Base64.decode(parts[0], Base64.DEFAULT);
        String originalJson = new String(json, StandardCharsets.UTF_8);

        RecipeLib.LicenseInfo lic = gson.c(originalJson, RecipeLib.LicenseInfo.class);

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
        sg.update(json);
        if(sg.verify(sig)) {
            if (lic.appID!=null && lic.appID.equals(MyApp.appId)) {
                MyApp.purchaseCheckedOnServer = 1;
                MyApp.purchaseState = 0;
                MyApp.license = lic;
                result = 0;

                lic.lic = encodedJson;
                orderId = lic.sn;

                if(askServerBeforeOk) {

                    RecipeLib cloud = new RecipeLib(this.context);

                    try {
                        Map<String, Object> defines = new LinkedHashMap<String, Object>();
                        cloud.addApiVersion(defines);
                        defines.put("request", 41);
                        defines.put("lic", MyApp.license.lic);
                        String request = cloud.encodeParams(defines);

                        if (cloud.moduleTask == null || cloud.moduleTask.getStatus() == AsyncTask.Status.FINISHED) {
                            // let the thread go...
                            cloud.moduleTask = cloud.new RequestTask(41);
                            cloud.moduleTask.execute(request);
                        }

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        String text = "UnsupportedEncodingException";
                        ((ServerCallback) cloud.context).onResponse(4, text);
                    }
                }
            }
        }

        return result;

    }

    public static interface PurchaseListener {

        public void onPurchaseStatus(String message, int state);
    }

    public class RefundResponse {
        public int responseCode = 6;
        public int reasonVoided = 99;
        public int voidedTimeMillis = 0;

        private RefundResponse() {}
    }

    public class PurchaseResponse {
        public int responseCode = 6;
        public int purchaseState= 1;
        public int voidedTimeMillis = 0;

        private PurchaseResponse() {}
    }

    public class PingResponse {
    }

    public class ServerRequestTask extends AsyncTask<String, String, String>
    {

        public int requestType;
        public int failed = 0;
        public String errorMessage = "";
        public String responseBody;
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
                urlConnection.setConnectTimeout(5000);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                urlConnection.setDoOutput(true);

                OutputStream os = urlConnection.getOutputStream();
                os.write( postData );

                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    BufferedReader reader ;
                    StringBuilder buffer = new StringBuilder();
                    String line;

                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                    while ((line = reader.readLine()) != null) {
                        buffer.append(line);
                    }
                    data = buffer.toString();

                    reader.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
                failed = 1;
                errorMessage = e.getMessage();
            }

            urlConnection.disconnect();
            responseBody = data;
            return errorMessage;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);

            if(requestType == 3 && failed == 1) {

                String text = context.getString(R.string.AppServerConectionFailed);
                Intent i = new Intent(context, InfoActivity.class);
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
                        gson.c(responseBody,
                                PingResponse.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                }
                case 2: {

                    try {
                        RefundResponse response = gson.c(responseBody,
                                RefundResponse.class);

                        if (response.responseCode == 0) {

                            SharedPreferences.Editor e = MyApp.getPrefs().edit();

                            e.putInt("refundeIsChecked", 1);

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
                        PurchaseResponse reponse = gson.c(responseBody,
                                PurchaseResponse.class);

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
