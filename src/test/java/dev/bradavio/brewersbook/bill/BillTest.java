/*
 * Tests Bill.checkPurchase and BillingUpdateListener. First the real billing client is used, which
 * is not ready under Robolectric. Then StoreDouble is swapped in, and it answers synchronously
 * with purchases the test builds. The cached server verdict lives in the static fields
 * MyApp.purchaseCheckedOnServer and MyApp.purchaseState, which serverState overwrites before each
 * case. check resets the toast record, runs the check, drains the main looper and returns the last
 * toast. Bill, the store and MyApp's fields are shared, so each step in the long test starts from
 * the state the previous step left.
 */
package dev.bradavio.brewersbook.bill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.billing.BillingUpdateListener;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import dev.bradavio.brewersbook.AppTestRunner;
import dev.bradavio.brewersbook.MainActivity;
import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The purchase-state rules of Bill, with purchases that only this test makes. */
@RunWith(AppTestRunner.class)
public class BillTest {

    /** A connected store that holds the test's purchases and answers acknowledgements with OK. */
    public static class StoreDouble extends BillingClient {
        /**
         * Public so tests can add purchases or replace them; queryPurchases hands back this same
         * list with response code 0.
         */
        public List<Purchase> purchases = new ArrayList<>();
        /**
         * Tokens in the order acknowledgePurchase received them, so a test can assert exactly
         * which purchases were acknowledged.
         */
        List<String> acknowledged = new ArrayList<>();
        /**
         * Counts reconnect attempts. The listener is never called back, so a connection attempt
         * never completes.
         */
        int connects;

        static BillingResult result(int code) { return BillingResult.newBuilder().setResponseCode(code).build(); }

        /**
         * Always ready, so Bill takes the connected path and asks this double for purchases.
         */
        @Override public boolean isReady() { return true; }
        @Override public Purchase.PurchasesResult queryPurchases(String type) { return new Purchase.PurchasesResult(result(0), purchases); }
        /**
         * Records the token, then answers OK inside the same call, so the acknowledgement has
         * finished before checkPurchase returns.
         */
        @Override public void acknowledgePurchase(AcknowledgePurchaseParams p, AcknowledgePurchaseResponseListener l) {
            acknowledged.add(p.getPurchaseToken());
            l.onAcknowledgePurchaseResponse(result(0));
        }
        @Override public void startConnection(BillingClientStateListener l) { connects++; }
        @Override public int getConnectionState() { return 2; }
        @Override public BillingResult isFeatureSupported(String f) { return result(0); }
        @Override public BillingResult launchBillingFlow(Activity a, BillingFlowParams p) { return result(0); }
        @Override public void consumeAsync(ConsumeParams p, ConsumeResponseListener l) { }
        @Override public void endConnection() { }
        @Override public void launchPriceChangeConfirmationFlow(Activity a, PriceChangeFlowParams p, PriceChangeConfirmationListener l) { }
        @Override public void queryPurchaseHistoryAsync(String t, PurchaseHistoryResponseListener l) { }
        @Override public void queryPurchasesAsync(String t, PurchasesResponseListener l) { }
        @Override public void querySkuDetailsAsync(SkuDetailsParams p, SkuDetailsResponseListener l) { }
    }

    /**
     * Builds a Purchase from JSON so each case sets product, token, state, acknowledgement and
     * time; orderId becomes "GPA." plus the token. Values are pasted in unescaped, so a quote in
     * sku or token breaks the JSON and throws JSONException.
     */
    public static Purchase purchase(String sku, String token, int state, boolean acknowledged, long time) throws JSONException {
        return new Purchase("{\"orderId\":\"GPA." + token + "\",\"packageName\":\"dev.bradavio.brewersbook\",\"productId\":\""
                + sku + "\",\"purchaseTime\":" + time + ",\"purchaseState\":" + state + ",\"purchaseToken\":\"" + token
                + "\",\"acknowledged\":" + acknowledged + "}", "sig");
    }

    /**
     * Sets only the in-memory fields. Preferences are untouched, which is why persistence is
     * asserted separately through MyApp.getPreferences().
     */
    static void serverState(int checked, int state) {
        MyApp.purchaseCheckedOnServer = checked;
        MyApp.purchaseState = state;
    }

    /** Checks the purchase and returns the last toast it showed, or null. */
    static String check(Bill bill, MainActivity main, boolean expected) {
        // Cleared first so a toast from an earlier step is never returned as this one's.
        ShadowToast.reset();
        assertEquals(expected, bill.checkPurchase(main));
        // Toasts may be posted to the main looper, so it is drained before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.shownToastCount() == 0 ? null : ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void checkPurchasePassesOnlyAnAcknowledgedCompletedPurchaseThatIsRecentOrServerChecked() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Bill bill = MyApp.bill;
        long now = System.currentTimeMillis();
        // 4 × 24 × 3600 × 1000 = 345,600,000 ms, which is four days and past the three-day limit
        // tested below. The int product 345,600 is widened by 1000L before it could grow large.
        long fourDaysAgo = now - 4 * 24 * 3600 * 1000L;

        // The real client under Robolectric is not ready: it reconnects (and Play answers unavailable);
        // without a cached server state the user is told and stays unpaid.
        assertFalse(bill.billingClient.isReady());
        // Not checked on the server and state 0: the unready client must toast both the
        // unavailable status and the reconnect notice.
        serverState(0, 0);
        check(bill, main, false);
        assertTrue(ShadowToast.showedToast("Google Play UNAVAILABLE"));
        assertTrue(ShadowToast.showedToast(main.getString(R.string.Connecting_to_GooglePlay)));
        // ... with a cached server state, that state counts.
        serverState(1, 0);
        // Checked with state 0 counts as paid. The same flag with state 1 is refused with the
        // refund message.
        check(bill, main, true);
        serverState(1, 1);
        check(bill, main, false);
        assertTrue(ShadowToast.showedToast(main.getString(R.string.Payment_was_refunded)));

        // A connected store: no purchase, or another product, is unpaid even next to a PIN licence's state.
        StoreDouble store = new StoreDouble();
        // From here on every check goes through the double instead of Play.
        bill.billingClient = store;
        serverState(1, 0);
        // The cache says paid (1, 0), yet an empty store is unpaid with no toast, so a connected
        // store's answer wins over the cache.
        assertNull(check(bill, main, false));
        store.purchases.add(purchase("other_sku", "t0", 0, true, now));
        assertNull(check(bill, main, false));
        // Only full_ver_1 is looked for; the other product never fills orderId.
        assertEquals("", bill.orderId);

        // Bought now and acknowledged: paid without a server check.
        serverState(0, 100);
        store.purchases.add(purchase("full_ver_1", "t1", 0, true, now));
        assertNull(check(bill, main, true));
        assertEquals("GPA.t1", bill.orderId);
        assertEquals("t1", bill.purchaseToken);

        // Pending: unpaid, waiting.
        store.purchases.set(1, purchase("full_ver_1", "t2", 4, true, now));
        assertEquals(main.getString(R.string.Waiting_for_confirmation), check(bill, main, false));

        // Not acknowledged: acknowledged now, still unpaid on this check.
        store.purchases.set(1, purchase("full_ver_1", "t3", 0, false, now));
        assertEquals(main.getString(R.string.Waiting_for_confirmation), check(bill, main, false));
        // Only t3 was sent: t1 and t2 were already acknowledged, and t2 was also pending.
        assertEquals(Arrays.asList("t3"), store.acknowledged);

        // Older than 3 days and not server-checked: unpaid while the server checks; its answer (unpaid) is kept.
        serverState(0, 100);
        store.purchases.set(1, purchase("full_ver_1", "t4", 0, true, fourDaysAgo));
        assertEquals(main.getString(R.string.Waiting_for_server_purchase_check), check(bill, main, false));
        // Waits up to 20 seconds for the background server check. A TimeoutException from get
        // fails the test.
        bill.checkTask.get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        // The server check is stored as done in preferences. The state stays 100, so the follow-up
        // check is still unpaid.
        assertEquals(1, MyApp.getPreferences().getInt("purchaseCheckedOnServer", 0));
        assertEquals(100, MyApp.purchaseState);
        check(bill, main, false);
        // Dated in the future: not taken without the server either.
        serverState(0, 100);
        // Two hours (7,200,000 ms) ahead of now is refused without the server, just as a purchase
        // older than three days is.
        store.purchases.set(1, purchase("full_ver_1", "t5", 0, true, now + 2 * 3600 * 1000L));
        assertEquals(main.getString(R.string.Waiting_for_server_purchase_check), check(bill, main, false));
        // Old and server-checked: the server's state decides.
        serverState(1, 0);
        assertNull(check(bill, main, true));
        serverState(1, 1);
        check(bill, main, false);

        // A PIN licence whose signature does not verify is refused and changes nothing.
        serverState(0, 100);
        // The licence body embeds MyApp.crashlogin as appID and is paired with a fixed signature
        // that must fail to verify.
        String json = android.util.Base64.encodeToString(("{\"appID\":\"" + MyApp.crashlogin + "\",\"sn\":\"X1\"}").getBytes(), 2);
        String sig = android.util.Base64.encodeToString(new byte[]{0x30, 6, 2, 1, 1, 2, 1, 1}, 2);
        // verifyLicense returns the state, still 100, and neither cached field changes.
        assertEquals(100, bill.verifyLicense(json + "." + sig, false));
        assertEquals(0, MyApp.purchaseCheckedOnServer);
        assertEquals(100, MyApp.purchaseState);
    }

    @Test
    public void purchaseUpdatesAcknowledgeACompletedPurchaseAndReportFailures() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Bill bill = MyApp.bill;
        StoreDouble store = new StoreDouble();
        bill.billingClient = store;
        // The listener is tied to this bill, so its acknowledgements go to the double installed
        // above.
        BillingUpdateListener listener = new BillingUpdateListener(bill);
        long now = System.currentTimeMillis();

        // Pending and already acknowledged purchases are not acknowledged; a completed new one is.
        serverState(1, 1);
        // Three updates: p1 pending, p2 already acknowledged, p3 completed and new. Only p3 must
        // be acknowledged.
        listener.onPurchasesUpdated(StoreDouble.result(0), Arrays.asList(
                purchase("full_ver_1", "p1", 4, false, now), purchase("full_ver_1", "p2", 0, true, now),
                purchase("full_ver_1", "p3", 0, false, now)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("p3"), store.acknowledged);
        // The acknowledgement resets the cached server state, so the next check goes by the purchase.
        assertEquals(0, MyApp.purchaseCheckedOnServer);
        assertEquals(100, MyApp.purchaseState);
        assertEquals(0, MyApp.getPreferences().getInt("purchaseCheckedOnServer", -1));
        // The acknowledgement also writes "refunde" as 99 alongside the reset flag.
        assertEquals(99, MyApp.getPreferences().getInt("refunde", 0));
        assertEquals(main.getText(R.string.PurchaseHasBeenСonfirmed).toString(), ShadowToast.getTextOfLatestToast());

        // An OK result with a null list must pass without throwing. Code 7 then toasts the
        // already-owned message.
        listener.onPurchasesUpdated(StoreDouble.result(0), null);
        listener.onPurchasesUpdated(StoreDouble.result(7), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.ITEM_ALREADY_OWNED), ShadowToast.getTextOfLatestToast());
        // Code -1 toasts the disconnect and calls startConnection on the store exactly once.
        listener.onPurchasesUpdated(StoreDouble.result(-1), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Google Play SERVICE DISCONNECTED", ShadowToast.getTextOfLatestToast());
        assertEquals(1, store.connects);
        // Code 6 falls through to the generic unknown-error message.
        listener.onPurchasesUpdated(StoreDouble.result(6), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.SorryGPUnknownError), ShadowToast.getTextOfLatestToast());
    }
}
