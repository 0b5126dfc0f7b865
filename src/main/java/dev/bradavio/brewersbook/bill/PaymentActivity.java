package dev.bradavio.brewersbook.bill;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import b.b.c.i;

import c.a.a.a.d_2;
import c.a.a.a.f_2;
import c.a.a.a.g;
import c.a.a.a.n;
import c.a.a.a.t;
import c.a.a.a.y;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.SkuDetails;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends i {

    public static final int DEFAULT_FLAG = 0;
    public TextView priceText;
    public TextView scuTitle;
    public TextView scuDescription;
    public TextView howToGetProText;

    public LinearLayout skuGroup;
    public LinearLayout waitGroup;
    public LinearLayout regionGroup;
    public LinearLayout buttonGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        // Show the Up button in the action bar.
        b.b.c.a actionBar = R();
        if(actionBar != null) {
            actionBar.n(true);
        }


        howToGetProText = findViewById(R.id.textHowToGetPro);
        // Without this movement method, links in the how-to text render but do not respond to
        // taps.
        howToGetProText.setMovementMethod(LinkMovementMethod.getInstance());

        skuGroup = findViewById(R.id.groupSCU);
        waitGroup = findViewById(R.id.groupWait);
        regionGroup = findViewById(R.id.groupW);
        buttonGroup = findViewById(R.id.groupButton);

        Bill bill = MyApp.bill;
        // The key must match the one under which the bill stores the product details; any other
        // key always yields null here.
        Object cachedDetails = bill.skuDetailsMap.get("full_ver_1");
        if (cachedDetails == null) {
            // The product details are not loaded yet, request them.
            bill.querySkuDetails();
        }
        // Can be null when the details are not cached yet. The query above is not awaited, so this
        // value stays null for the life of this screen and the views below show the wait group.
        SkuDetails skuDetails = (SkuDetails) cachedDetails;

        Button buyButton = findViewById(R.id.buttonBuy);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = PaymentActivity.this;
                int flag = DEFAULT_FLAG;
                Objects.requireNonNull(activity);
                d_2 billingClient = (d_2) MyApp.bill.billingClient;

                ArrayList arrayList = new ArrayList();
                arrayList.add(skuDetails);
                // The list holds exactly the one captured SkuDetails. A null value fails the check
                // below with IllegalArgumentException, before finish() runs. The buy button is
                // hidden when the details are null, which keeps this path unreachable from the UI.
                if (arrayList.isEmpty()) {
                    throw new IllegalArgumentException("SkuDetails must be provided.");
                }
                int size = arrayList.size();
                for (int i = 0; i < size; i++) {
                    if (((SkuDetails) arrayList.get(i)) == null) {
                        throw new IllegalArgumentException("SKU cannot be null.");
                    }
                }
                // With several SKUs, all must share one type and one package name. The only
                // exception is when the first or the compared SKU is "play_pass_subs".
                if (arrayList.size() > 1) {
                    SkuDetails skuDetails = (SkuDetails) arrayList.get(0);
                    String skuType = skuDetails.b();
                    int size2 = arrayList.size();
                    for (int i2 = 0; i2 < size2; i2++) {
                        SkuDetails skuDetails2 = (SkuDetails) arrayList.get(i2);
                        if (!skuType.equals("play_pass_subs") && !skuDetails2.b().equals("play_pass_subs") && !skuType.equals(skuDetails2.b())) {
                            throw new IllegalArgumentException("SKUs should have the same type.");
                        }
                    }
                    String packageName = skuDetails.c();
                    int size3 = arrayList.size();
                    for (int i3 = 0; i3 < size3; i3++) {
                        SkuDetails skuDetails3 = (SkuDetails) arrayList.get(i3);
                        if (!skuType.equals("play_pass_subs") && !skuDetails3.b().equals("play_pass_subs") && !packageName.equals(skuDetails3.c())) {
                            throw new IllegalArgumentException("All SKUs must have the same package name.");
                        }
                    }

                }
                f_2 builder = new f_2();
                builder.b = null;
                builder.d = null;
                builder.c = null;
                // builder.a is true whenever the first SKU's c() is non-empty. That alone makes
                // hasExtraParams true below, so such a purchase then needs billingClient.j.
                builder.a = !((SkuDetails) arrayList.get(0)).c().isEmpty();
                builder.e = 0;
                builder.f = arrayList;
                builder.g = false;

                // Error result to report to the billing listener, if any.
                g billingResult = null;

                // When a() is false nothing is launched: n.l is reported through d() at the end,
                // and the activity still finishes.
                if (!billingClient.a()) {
                    billingResult = n.l;
                } else {
                    ArrayList purchaseList = new ArrayList();
                    purchaseList.addAll(builder.f);
                    SkuDetails firstSku = (SkuDetails) purchaseList.get(0);
                    String itemType = firstSku.b();
                    boolean hasExtraParams = builder.g || builder.b != null || builder.d != null || builder.e != 0 || builder.a;
                    if (itemType.equals("subs") && !billingClient.h) {
                        c.b.a.a.f.e.a.f("BillingClient", "Current client doesn't support subscriptions.");
                        billingResult = n.n;
                    } else if (hasExtraParams && !billingClient.j) {
                        c.b.a.a.f.e.a.f("BillingClient", "Current client doesn't support extra params for buy intent.");
                        billingResult = n.g;
                    } else if (purchaseList.size() > 1 && !billingClient.o) {
                        c.b.a.a.f.e.a.f("BillingClient", "Current client doesn't support multi-item purchases.");
                        billingResult = n.o;
                    } else {
                        // Builds a display string from each SkuDetails' String.valueOf, joined
                        // with ", ". For example, items "A" and "B" give "A, B". It is used only
                        // for logging.
                        String skuList = "";
                        for (int i6 = 0; i6 < purchaseList.size(); i6++) {
                            String previous = String.valueOf(skuList);
                            String item = String.valueOf(purchaseList.get(i6));
                            StringBuilder sb = new StringBuilder(previous.length() + item.length());
                            sb.append(previous);
                            sb.append(item);
                            skuList = sb.toString();
                            if (i6 < purchaseList.size() - 1) {
                                String current = String.valueOf(skuList);
                                skuList = current.concat(", ");
                            }
                        }
                        // 41 is the length of the two fixed pieces: "Constructing buy intent for "
                        // (28) plus ", item type: " (13). The capacity is only a sizing hint.
                        StringBuilder logMessage = new StringBuilder(skuList.length() + 41 + itemType.length());
                        logMessage.append("Constructing buy intent for ");
                        logMessage.append(skuList);
                        logMessage.append(", item type: ");
                        logMessage.append(itemType);
                        c.b.a.a.f.e.a.e("BillingClient", logMessage.toString());

                        Callable callable = null;
                        if (billingClient.j) {
                            boolean pendingPurchasesSupported = billingClient.k;
                            boolean pendingPurchasesEnabled = billingClient.p;
                            String libraryVersion = billingClient.b;
                            Bundle extraParams = new Bundle();
                            extraParams.putString("playBillingLibraryVersion", libraryVersion);
                            int prorationMode = builder.e;
                            if (prorationMode != 0) {
                                extraParams.putInt("prorationMode", prorationMode);
                            }
                            if (!TextUtils.isEmpty(builder.b)) {
                                extraParams.putString("accountId", builder.b);
                            }
                            if (!TextUtils.isEmpty(builder.d)) {
                                extraParams.putString("obfuscatedProfileId", builder.d);
                            }
                            if (builder.g) {
                                extraParams.putBoolean("vr", true);
                            }
                            if (!TextUtils.isEmpty(null)) {
                                extraParams.putStringArrayList("skusToReplace", new ArrayList<>(Arrays.asList(new String[]{null})));
                            }
                            if (!TextUtils.isEmpty(builder.c)) {
                                extraParams.putString("oldSkuPurchaseToken", builder.c);
                            }
                            if (!TextUtils.isEmpty(null)) {
                                extraParams.putString("oldSkuPurchaseId", null);
                            }
                            if (!TextUtils.isEmpty(null)) {
                                extraParams.putString("paymentsPurchaseParams", null);
                            }
                            // Pending purchases are requested only when both flags are set.
                            if (pendingPurchasesSupported && pendingPurchasesEnabled) {
                                extraParams.putBoolean("enablePendingPurchases", true);
                            }

                            ArrayList<String> skuDetailsTokens = new ArrayList<>();
                            ArrayList<String> offerIdTokens = new ArrayList<>();
                            ArrayList<String> offerIds = new ArrayList<>();
                            ArrayList<Integer> offerTypes = new ArrayList<>();
                            ArrayList<String> serializedDocIds = new ArrayList<>();
                            boolean hasOfferIdToken = false;
                            boolean hasOfferId = false;
                            boolean hasOfferType = false;
                            boolean hasSerializedDocId = false;
                            // The four offer lists get one entry per SKU even when the value is
                            // empty, so index i in each list lines up with purchaseList index i.
                            // skuDetailsTokens instead holds only the non-empty tokens.
                            for (int i7 = 0; i7 < purchaseList.size(); i7++) {
                                SkuDetails details = (SkuDetails) purchaseList.get(i7);
                                if (!details.b.optString("skuDetailsToken").isEmpty()) {
                                    skuDetailsTokens.add(details.b.optString("skuDetailsToken"));
                                }
                                String offerIdToken = "";
                                // The offer token is read from the raw JSON in details.a. A parse
                                // failure leaves it as "" rather than failing the purchase.
                                try {
                                    offerIdToken = new JSONObject(details.a).optString("offer_id_token");
                                } catch (JSONException e) {
                                }
                                String offerId = details.b.optString("offer_id");
                                int offerType = details.b.optInt("offer_type");
                                String serializedDocId = details.b.optString("serializedDocid");
                                offerIdTokens.add(offerIdToken);
                                hasOfferIdToken |= !TextUtils.isEmpty(offerIdToken);
                                offerIds.add(offerId);
                                hasOfferId |= !TextUtils.isEmpty(offerId);
                                offerTypes.add(Integer.valueOf(offerType));
                                hasOfferType |= offerType != 0;
                                hasSerializedDocId |= !TextUtils.isEmpty(serializedDocId);
                                serializedDocIds.add(serializedDocId);
                            }
                            if (!skuDetailsTokens.isEmpty()) {
                                extraParams.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                            }
                            // Reporting n.h here leaves callable null, so no request is sent and
                            // the error is passed to d() at the end.
                            if (hasOfferIdToken && !billingClient.m) {
                                billingResult = n.h;
                            } else {
                                // Each list is attached only if at least one SKU had a non-empty
                                // or non-zero value for it.
                                if (hasOfferIdToken) {
                                    extraParams.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                                }
                                if (hasOfferId) {
                                    extraParams.putStringArrayList("SKU_OFFER_ID_LIST", offerIds);
                                }
                                if (hasOfferType) {
                                    extraParams.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes);
                                }
                                if (hasSerializedDocId) {
                                    extraParams.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocIds);
                                }
                                boolean hasSkuPackageName = false;
                                if (!TextUtils.isEmpty(firstSku.c())) {
                                    extraParams.putString("skuPackageName", firstSku.c());
                                    hasSkuPackageName = true;
                                }
                                if (!TextUtils.isEmpty(null)) {
                                    extraParams.putString("accountName", null);
                                }
                                // The first SKU travels separately as firstSku. Only the entries
                                // from index 1 on go into additionalSkus, paired by position with
                                // additionalSkuTypes.
                                if (purchaseList.size() > 1) {
                                    ArrayList<String> additionalSkus = new ArrayList<>(purchaseList.size() - 1);
                                    ArrayList<String> additionalSkuTypes = new ArrayList<>(purchaseList.size() - 1);
                                    for (int i8 = 1; i8 < purchaseList.size(); i8++) {
                                        additionalSkus.add(((SkuDetails) purchaseList.get(i8)).a());
                                        additionalSkuTypes.add(((SkuDetails) purchaseList.get(i8)).b());
                                    }
                                    extraParams.putStringArrayList("additionalSkus", additionalSkus);
                                    extraParams.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                }
                                // The proxy package comes from this activity's own launch intent.
                                // If that package is not installed, the version is sent as
                                // "package not found" instead of failing.
                                if (!TextUtils.isEmpty(activity.getIntent().getStringExtra("PROXY_PACKAGE"))) {
                                    String proxyPackage = activity.getIntent().getStringExtra("PROXY_PACKAGE");
                                    extraParams.putString("proxyPackage", proxyPackage);
                                    try {
                                        extraParams.putString("proxyPackageVersion",
                                                billingClient.e.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
                                    } catch (PackageManager.NameNotFoundException e) {
                                        extraParams.putString("proxyPackageVersion", "package not found");
                                    }
                                }
                                // Precedence is 15 (n_2 with a package name), then 9 (k), then 7
                                // or 6 by builder.g. builder.g is always false here, so the last
                                // branch gives 6.
                                int apiVersion;
                                if (billingClient.n_2 && hasSkuPackageName) {
                                    apiVersion = 15;
                                } else if (billingClient.k) {
                                    apiVersion = 9;
                                } else {
                                    apiVersion = builder.g ? 7 : 6;
                                }
                                callable = new y(billingClient, apiVersion, firstSku, itemType, builder, extraParams);
                            }
                        } else {
                            callable = new t(billingClient, firstSku, itemType);
                        }

                        if (callable != null) {
                            // The same 5000 ms limit is passed both when scheduling and when
                            // waiting. A slow response ends in the TimeoutException branch.
                            Future future = billingClient.f(callable, 5000L, null, billingClient.c_4);
                            try {
                                Bundle bundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                                int responseCode = c.b.a.a.f.e.a.a(bundle, "BillingClient");
                                c.b.a.a.f.e.a.d(bundle, "BillingClient");
                                // A non-zero code is reported here directly, and billingResult
                                // stays null, so d() is not called a second time below.
                                if (responseCode != 0) {
                                    c.b.a.a.f.e.a.f("BillingClient", "Unable to buy item, Error response code: " + responseCode);
                                    g errorResult = new g();
                                    errorResult.a = responseCode;
                                    billingClient.d(errorResult);
                                } else {
                                    // Only a zero response code launches the purchase UI. The
                                    // BUY_INTENT PendingIntent is forwarded to
                                    // ProxyBillingActivity.
                                    Intent intent = new Intent(activity, ProxyBillingActivity.class);
                                    intent.putExtra("BUY_INTENT", (PendingIntent) bundle.getParcelable("BUY_INTENT"));
                                    activity.startActivity(intent);
                                }
                            } catch (TimeoutException | CancellationException e2) {
                                String skus = String.valueOf(skuList);
                                // 68 is the length of the two literals (50 + 18). The exception
                                // message below is one longer because "Exception" has one more
                                // character than "Time out".
                                c.b.a.a.f.e.a.f("BillingClient", new StringBuilder(skus.length() + 68).append("Time out while launching billing flow: ; for sku: ").append(skus).append("; try to reconnect").toString());
                                billingResult = n.m;
                            } catch (Exception e3) {
                                String skus = String.valueOf(skuList);
                                c.b.a.a.f.e.a.f("BillingClient", new StringBuilder(skus.length() + 69).append("Exception while launching billing flow: ; for sku: ").append(skus).append("; try to reconnect").toString());
                                billingResult = n.l;
                            }
                        }
                    }
                }
                if (billingResult != null) {
                    billingClient.d(billingResult);
                }
                // Runs after success and after every reported error, so each normal tap closes
                // this screen. Only the argument checks above can skip it.
                finish();
            }
        });

        Button cancelButton = findViewById(R.id.buttonCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Without details, both the product info and the buttons are hidden. Nothing in this
        // method shows them again later.
        if (skuDetails == null) {
            skuGroup.setVisibility(View.GONE);
            buttonGroup.setVisibility(View.GONE);
            waitGroup.setVisibility(View.VISIBLE);
        } else {
            // optString returns "" for a missing key, so a missing field shows as empty text
            // rather than throwing.
            String productName = skuDetails.b.optString("title");
            String productDescription = skuDetails.b.optString("description");
            String productPrice = skuDetails.b.optString("price");

            scuTitle = findViewById(R.id.textScuTitle);
            scuTitle.setText(Html.fromHtml(productName));
            scuDescription = findViewById(R.id.textSCUdescription);
            scuDescription.setText(Html.fromHtml(productDescription));
            priceText = findViewById(R.id.textPrice);
            priceText.setText(Html.fromHtml(productPrice));

            // Check regions
            if (Locale.getDefault().getCountry().equals("RU") || Locale.getDefault().getCountry().equals("BY")) {
                regionGroup.setVisibility(View.GONE);
                waitGroup.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // This ID represents the Home or Up button. In the case of this
                // activity, the Up button is shown.
                onBackPressed();
                // Returning true marks the Up press as handled, so the superclass does not process
                // it again.
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
