/*
 * Submits a PIN through PinActivity's form to the licence server and checks that the refusal
 * stores no licence data. The email and the five PIN fields are filled and the register button is
 * clicked. awaitSnackbar waits for the PINRegError message before the preferences and
 * MyApp.licenseKey are read.
 */
package dev.bradavio.brewersbook;

import static dev.bradavio.brewersbook.CloudSteps.awaitSnackbar;
import static dev.bradavio.brewersbook.CloudSteps.click;
import static dev.bradavio.brewersbook.CloudSteps.type;
import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class PinActivityTest {

    @Test
    public void theLicenceServerRefusesThePin() {
        PinActivity pin = Robolectric.buildActivity(PinActivity.class).setup().get();
        type(pin, R.id.editEmail, "ann@example.com");
        for (int field : new int[]{R.id.editPIN1, R.id.editPIN2, R.id.editPIN3, R.id.editPIN4, R.id.editPIN5}) {
            type(pin, field, "A1B2");
        }
        click(pin, R.id.buttonRegPin);
        awaitSnackbar(pin, pin.getString(R.string.PINRegError));
        // The register button stays visible, so the form can be sent again.
        assertEquals(View.VISIBLE, pin.registerButton.getVisibility());
        // With a null default the pref still reads as an empty string, so an empty value was
        // stored for it.
        assertEquals("", MyApp.getPreferences().getString("pin", null));
        assertEquals("", MyApp.getPreferences().getString("lic", ""));
        assertEquals("", MyApp.licenseKey);
    }
}
