/*
 * Runs RegistrationActivity's account forms against the recipe server: sign-up, password change,
 * log-in, public profile, log-out and password reset. It also checks the messages for a wrong
 * captcha and a wrong password. Each form is filled with type, sent with click and answered
 * through awaitSnackbar. Forms that need a captcha go through withCaptcha, which reads the
 * expected code from RecipeServer. The BREWER address is known to the server without any sign-up
 * in these tests.
 */
package dev.bradavio.brewersbook;

import static dev.bradavio.brewersbook.CloudSteps.await;
import static dev.bradavio.brewersbook.CloudSteps.awaitSnackbar;
import static dev.bradavio.brewersbook.CloudSteps.click;
import static dev.bradavio.brewersbook.CloudSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubs.server.RecipeServer;

@RunWith(AppTestRunner.class)
public class RegistrationActivityTest {

    private static final String EMAIL = "ann@example.com", BREWER = "brewer@example.com";

    /** Asks for a captcha with the form's Next, types its code and sends the form. */
    private static void withCaptcha(RegistrationActivity reg, String email) {
        // The first press asks for a captcha; the wait ends when its group is visible and mode is
        // no longer 11, and the second press sends the form with the code RecipeServer issued for
        // that address.
        click(reg, R.id.buttonBLBLogIn);
        await(() -> reg.captchaGroup.getVisibility() == View.VISIBLE && reg.mode != 11);
        type(reg, R.id.editCaptcha, RecipeServer.captcha(email));
        click(reg, R.id.buttonBLBLogIn);
    }

    /** Sends the sign-up form with the password Brew#2024ok and waits for the account. */
    private static void signUp(RegistrationActivity reg, String email) {
        // The sign-up link switches the form; the email and both password fields are then filled
        // with the same password.
        click(reg, R.id.textSignUp);
        type(reg, R.id.editEmail, email);
        type(reg, R.id.editPassword, "Brew#2024ok");
        type(reg, R.id.editPasswordConfirm, "Brew#2024ok");
        withCaptcha(reg, email);
        // Returns only after the AccountHasBeenCreated snackbar has shown and gone.
        awaitSnackbar(reg, reg.getString(R.string.AccountHasBeenCreated));
    }

    @Test
    public void signUpChangePasswordLogInProfileLogOutAndReset() {
        RegistrationActivity reg = Robolectric.buildActivity(RegistrationActivity.class).setup().get();

        signUp(reg, EMAIL);

        // The password change uses the same fields plus the old password, and also needs a
        // captcha.
        click(reg, R.id.textChangePassword);
        type(reg, R.id.editEmail, EMAIL);
        type(reg, R.id.editPasswordOld, "Brew#2024ok");
        type(reg, R.id.editPassword, "Hops&Malt42");
        type(reg, R.id.editPasswordConfirm, "Hops&Malt42");
        withCaptcha(reg, EMAIL);
        awaitSnackbar(reg, reg.getString(R.string.PassworHasBeenChange));

        // Logging in with the new password needs no captcha; the welcome text is Welcome, a comma,
        // the address and a closing space and exclamation mark.
        type(reg, R.id.editEmail, EMAIL);
        type(reg, R.id.editPassword, "Hops&Malt42");
        click(reg, R.id.buttonBLBLogIn);
        awaitSnackbar(reg, reg.getString(R.string.Welcome) + ", " + EMAIL + " !");
        // A successful log-in sets purchaseChecking to 0; log-out below puts it back to -1.
        assertEquals(0, MyApp.purchaseChecking);
        assertEquals(EMAIL, reg.blbLoginText.getText().toString());
        // The profile loads after the welcome, and only then is the create-profile button shown.
        await(() -> reg.profile != null);
        assertTrue(reg.createProfileButton.isShown());

        type(reg, R.id.editNickName, "Ann Brews");
        // countryIndexMap turns a country code into a spinner position, and countryCodeMap below
        // turns a position back into a code.
        reg.countrySpinner.setSelection(reg.countryIndexMap.get("DE"));
        click(reg, R.id.buttonCreatePublicProf);
        awaitSnackbar(reg, reg.getString(R.string.ProfileHasBeenChange));
        // Once the profile is saved, the nickname field is disabled.
        assertFalse(reg.nickNameInput.isEnabled());

        // A fresh activity loads the saved profile from the server; the nickname comes back
        // lower-cased with the space turned into a dot.
        RegistrationActivity back = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        await(() -> back.profile != null);
        assertEquals("ann.brews", back.nickNameInput.getText().toString());
        assertEquals("DE", back.countryCodeMap.get(back.countrySpinner.getSelectedItemPosition()));

        // Log-out clears the stored login and shows the log-in button again.
        click(back, R.id.buttonBLBLogout);
        assertFalse(MyApp.authStore.isLoggedIn());
        assertEquals(-1, MyApp.purchaseChecking);
        assertTrue(back.blbLogInButton.isShown());

        click(back, R.id.textResetPassword);
        type(back, R.id.editEmail, EMAIL);
        withCaptcha(back, EMAIL);
        awaitSnackbar(back, back.getString(R.string.PasswordHasBeenReset));
        // RecipeServer.mail gives the mail the server recorded for the address; the reset mail
        // starts with the new-password text.
        assertTrue(RecipeServer.mail(EMAIL).startsWith("Your new password"));
    }

    /** An address with two dots and a plus sign before the at-sign and a long top-level domain. */
    @Test
    public void anAddressWithDotsAPlusAndALongDomainSignsUp() {
        // Only the sign-up path runs; awaitSnackbar fails if the address is refused or no account
        // is created.
        signUp(Robolectric.buildActivity(RegistrationActivity.class).setup().get(), "ann.b.brewer+beer@example.brewery");
    }

    /** Code 110 answers sign-up, password change and reset: a wrong captcha, not a wrong password. */
    @Test
    public void wrongCaptchaAndWrongPasswordShowTheirOwnMessages() {
        RegistrationActivity reg = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        // Each pass returns to the log-in form, then opens one of the three forms; every field is
        // filled whether or not that form uses it, so one fill suits all three.
        for (int form : new int[]{R.id.textSignUp, R.id.textChangePassword, R.id.textResetPassword}) {
            click(reg, R.id.textLogIn);
            click(reg, form);
            type(reg, R.id.editEmail, BREWER);
            type(reg, R.id.editPasswordOld, "Brewer#2024");
            type(reg, R.id.editPassword, "Hops&Malt42");
            type(reg, R.id.editPasswordConfirm, "Hops&Malt42");
            click(reg, R.id.buttonBLBLogIn);
            // Same wait as in withCaptcha, but the code typed afterwards is wrong, which must give
            // EnteredCaptchaIsWrong.
            await(() -> reg.captchaGroup.getVisibility() == View.VISIBLE && reg.mode != 11);
            type(reg, R.id.editCaptcha, "wrong");
            click(reg, R.id.buttonBLBLogIn);
            awaitSnackbar(reg, reg.getString(R.string.EnteredCaptchaIsWrong));
        }

        click(reg, R.id.textLogIn);
        type(reg, R.id.editEmail, BREWER);
        type(reg, R.id.editPassword, "Wrong#Pass1");
        click(reg, R.id.buttonBLBLogIn);
        // A wrong password on log-in gives InvalidUserPassword; the captcha group stays visible
        // and no login is stored.
        awaitSnackbar(reg, reg.getString(R.string.InvalidUserPassword));
        assertEquals(View.VISIBLE, reg.captchaGroup.getVisibility());
        assertFalse(MyApp.authStore.isLoggedIn());
    }
}
