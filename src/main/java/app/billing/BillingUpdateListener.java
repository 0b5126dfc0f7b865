/*
 * Handles Play Billing purchase updates by response code. Cancel, unavailable, already-owned and
 * unknown codes only show a toast; a lost service connection also calls bill.connectBilling(). On
 * success each returned purchase is acknowledged through bill, and "refundeIsChecked" and
 * "refunde" are written to the app preferences.
 */
package app.billing;

import android.content.SharedPreferences;
import android.widget.Toast;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.Purchase;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;
import dev.bradavio.brewersbook.bill.Bill;

import java.util.List;

// обратный вызов для обновлений покупок
public class BillingUpdateListener implements PurchasesUpdatedListener {

    /**
     * Supplies the context for every toast and the target of the reconnect and acknowledge calls;
     * fixed at construction.
     */
    public final Bill bill;

    public BillingUpdateListener(Bill bill) { this.bill = bill; }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        String msg;
        switch (billingResult.getResponseCode()) {
            case 1: // USER_CANCELED
                msg = "Canceled by user";
                Toast.makeText(bill.context, msg, Toast.LENGTH_LONG).show();
            break;
            case 4: // ITEM_UNAVAILABLE
                msg = "ITEM_UNAVAILABLE";
                Toast.makeText(bill.context, msg, Toast.LENGTH_LONG).show();
                break;
            case 7: // ITEM_ALREADY_OWNED
                msg = bill.context.getString(R.string.ITEM_ALREADY_OWNED);
                Toast.makeText(bill.context, msg, Toast.LENGTH_LONG).show();
                break;
            case -1: // SERVICE_DISCONNECTED
                msg = "Google Play SERVICE DISCONNECTED";
                Toast.makeText(bill.context, msg, Toast.LENGTH_LONG).show();
                // Reconnects right after the toast so later billing calls can reach the service
                // again.
                bill.connectBilling();
                break;
            case 0: // OK
                // OK with a null list does nothing; for a non-null list every purchase is
                // acknowledged and the same two values are rewritten each time, so several
                // purchases leave the same stored result as one.
                if (purchases != null) {
                    for (Purchase purchase : purchases) {
                        bill.acknowledgePurchase(purchase);
                        SharedPreferences prefs;
                        prefs = MyApp.getPreferences();
                        SharedPreferences.Editor prefsEditor = prefs.edit();
                        prefsEditor.putInt("refundeIsChecked", 0);
                        prefsEditor.putInt("refunde", 99);
                        // commit writes synchronously on the callback's thread before the next
                        // purchase is handled.
                        prefsEditor.commit();
                    }
                }
            break;
            default:
                // Every code not matched above, including other error codes, gets the localized
                // generic error message.
                msg = bill.context.getString(R.string.SorryGPUnknownError);
                Toast.makeText(bill.context, msg, Toast.LENGTH_LONG).show();
        }
    }
}
