/*
 * Follows the Google sign-in path from MainActivity's login menu item into RegistrationActivity,
 * then hands back a failed result. The test opens the Google panel, starts the sign-in intent and
 * returns a cancelled result through Robolectric's activity shadow. It then checks the error shown
 * and that no account is signed in. It also checks that purchaseChecking and the licence state are
 * unchanged.
 */
package dev.bradavio.brewersbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

@RunWith(AppTestRunner.class)
public class RegistrationActivityGoogleSignInTest {

    @Test
    public void googleSignInStartsPlaySignInAndAFailedResultLeavesNoAccount() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A PopupMenu with a null anchor serves only as a Menu to inflate main_menu into.
        Menu menu = new PopupMenu(main, null).getMenu();
        main.getMenuInflater().inflate(R.menu.main_menu, menu);
        main.onOptionsItemSelected(menu.findItem(R.id.menu_login));
        Intent open = shadowOf(main).getNextStartedActivity();
        RegistrationActivity reg = Robolectric.buildActivity(RegistrationActivity.class, open).setup().get();
        // purchaseChecking is -1 before any login and must still be -1 at the end.
        assertEquals(-1, MyApp.purchaseChecking);

        // The Google panel, then the sign-in button: Play's sign-in screen, request 1.
        reg.googleLogInButton.performClick();
        assertEquals(View.VISIBLE, reg.googleAccountGroup.getVisibility());
        // The click goes to the sign-in button's first child view.
        reg.googleSignInButton.getChildAt(0).performClick();
        ShadowActivity.IntentForResult started = shadowOf(reg).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        // The started intent is checked by its component against the sign-in client's own intent.
        assertEquals(MyApp.googleAccountHelper.signInClient.getSignInIntent().getComponent(), started.intent.getComponent());

        // No Google account here: the result fails (ApiException 8), shown with its code; still no account.
        shadowOf(reg).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The name text ends with the status code after a space, 8 here.
        assertTrue(reg.nameText.getText().toString().endsWith(" 8"));
        TextView snack = reg.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        assertEquals(reg.getString(R.string.AccountSingInError), snack.getText().toString());
        assertNull(MyApp.googleAccountHelper.getSignedInAccount(reg));
        assertEquals(-1, MyApp.purchaseChecking);
        assertFalse(MyApp.isLicensed());
    }
}
