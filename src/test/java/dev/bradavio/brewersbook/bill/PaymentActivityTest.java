/*
 * Checks both routes into PaymentActivity, the upgrade link in the About dialog and the upgrade
 * menu item, and what the payment screen shows while Play billing cannot connect under
 * Robolectric. The intent started by the link is reused to build the activity, so the screen is
 * created as that link would create it. With no product details loaded, only the wait group may
 * show, the price stays empty, and the user remains unpaid.
 */
package dev.bradavio.brewersbook.bill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.dialog.HelpDialog;

import dev.bradavio.brewersbook.AppTestRunner;
import dev.bradavio.brewersbook.MainActivity;
import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class PaymentActivityTest {

    @Test
    public void upgradeOpensThePaymentScreenWhichWaitsForPlayAndTheUserStaysUnpaid() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Anchored on nothing; the PopupMenu only provides a Menu to inflate main_menu into.
        Menu menu = new PopupMenu(main, null).getMenu();
        main.getMenuInflater().inflate(R.menu.main_menu, menu);

        // About: not PRO, so the upgrade link shows; it opens the payment screen, as the menu item does.
        main.onOptionsItemSelected(menu.findItem(R.id.menu_about));
        shadowOf(Looper.getMainLooper()).idle();
        // About is shown through the HelpDialog singleton, so its views are found on that
        // instance's dialog.
        View upgradeGroup = HelpDialog.getInstance().dialog.findViewById(R.id.groupUpToPRO);
        assertEquals(View.VISIBLE, upgradeGroup.getVisibility());
        HelpDialog.getInstance().dialog.findViewById(R.id.textUpToPRO).performClick();
        // getNextStartedActivity removes the intent it returns, so the next read gets the menu
        // item's start and not this one.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), intent.getComponent().getClassName());
        main.onOptionsItemSelected(menu.findItem(R.id.menu_upgrade));
        assertEquals(PaymentActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // Play billing is unavailable here: no product details, so the wait group and no price or Buy button.
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MyApp.bill.billingClient.isReady());
        assertTrue(MyApp.bill.skuDetailsMap.isEmpty());
        assertEquals(View.VISIBLE, payment.waitGroup.getVisibility());
        assertEquals(View.GONE, payment.skuGroup.getVisibility());
        assertEquals(View.GONE, payment.buttonGroup.getVisibility());
        // No product details means no price was ever written into the label.
        assertEquals("", ((TextView) payment.findViewById(R.id.textPrice)).getText().toString());

        // The failed connection leaves checkPurchase false on the main screen as well.
        assertFalse(MyApp.bill.checkPurchase(main));
    }
}
