/*
 * Lets the user activate a license with a PIN typed across five fields together with an email
 * address. A tap on the register button validates both, saves the PIN in the preference store,
 * swaps the button for a progress bar and sends a registration request through RecipeLib. The
 * request answers through the callbacks below: onResponse and onError restore the button, while
 * onLibraryLoaded reports success and passes the returned license to the billing object for
 * verification. Without the encrypted preference store, activation is refused both on start and on
 * each tap.
 */
package dev.bradavio.brewersbook;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.cloud.RecipeLibCallback;
import app.cloud.ServerCallback;

import dev.bradavio.brewersbook.netlib.RecipeLib;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PinActivity extends AppCompatActivity implements RecipeLibCallback, ServerCallback {
    public EditText pinDigit1;
    public EditText pinDigit2;
    public EditText pinDigit3;
    public EditText pinDigit4;
    public EditText pinDigit5;
    public EditText emailInput;
    public RecipeLib recipeLib;
    public Button registerButton;
    public TextView howToGetProLink;
    public ProgressBar progressBar;
    public static final int initialState = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);
        pinDigit1 = findViewById(R.id.editPIN1);
        pinDigit2 = findViewById(R.id.editPIN2);
        pinDigit3 = findViewById(R.id.editPIN3);
        pinDigit4 = findViewById(R.id.editPIN4);
        pinDigit5 = findViewById(R.id.editPIN5);
        emailInput = findViewById(R.id.editEmail);
        registerButton = findViewById(R.id.buttonRegPin);
        ImageView imageView = findViewById(R.id.imageWait);
        progressBar = findViewById(R.id.waitProgressBar);
        howToGetProLink = (TextView) findViewById(R.id.textHowToGetPro);
        howToGetProLink.setMovementMethod(LinkMovementMethod.getInstance());
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int state = PinActivity.initialState;
                String buttonText = "";
                // Activation requires the encrypted store, so this handler never saves a PIN to
                // the plain preference file.
                if (MyApp.hasEncryptedPreferences()) {
                    // The PIN is the plain concatenation of the five fields, so only the total
                    // text counts, not how it is split between them.
                    String pin =
                            PinActivity.this.pinDigit1.getText().toString()
                                    + PinActivity.this.pinDigit2.getText().toString()
                                    + PinActivity.this.pinDigit3.getText().toString()
                                    + PinActivity.this.pinDigit4.getText().toString()
                                    + PinActivity.this.pinDigit5.getText().toString();
                    String email = PinActivity.this.emailInput.getText().toString();
                    Pattern emailPattern = Pattern.compile("^(?:[a-z0-9]+(?:[-_.]?[a-z0-9]+)?@[a-z0-9_.-]+(?:\\.?[a-z0-9]+)?\\.[a-z]{2,5})$");
                    String patternCheck = email.toLowerCase();
                    Matcher emailMath = emailPattern.matcher(patternCheck);
                    if (!emailMath.matches()) {
                        buttonText = getString(R.string.EmailInvalid);
                    } else if (pin.length() < 20) {
                        buttonText = getString(R.string.PINInvalid);
                    }
                    // Only one error is shown, with the email error taking precedence, and nothing
                    // is saved or sent.
                    if (!buttonText.isEmpty()) {
                        MyApp.showSnackbar(PinActivity.this.registerButton, buttonText, 2000, 2);
                        return;
                    }
                    SharedPreferences.Editor editor = MyApp.getPreferences().edit();
                    editor.putString("pin", pin);
                    // commit writes synchronously and returns false on failure, in which case no
                    // request is sent and no message is shown.
                    if (editor.commit()) {
                        setLoading(true);
                        PinActivity pinActivity2 = PinActivity.this;
                        // A new RecipeLib is created from this activity on every tap.
                        pinActivity2.recipeLib = new RecipeLib(pinActivity2);
                        try {
                            String requestString = PinActivity.this.recipeLib.buildPinRegisterQuery(email, pin);
                            // A request that is still running is not started again
                            AsyncTask task = PinActivity.this.recipeLib.moduleTask;
                            if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
                                return;
                            }
                            PinActivity.this.recipeLib.moduleTask = PinActivity.this.recipeLib.new RequestTask(40);
                            PinActivity.this.recipeLib.moduleTask.execute(new String[]{requestString});
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            ((ServerCallback) PinActivity.this.recipeLib.listener).onResponse(4, "UnsupportedEncodingException");
                        }
                    }
                } else {
                    buttonText = getString(R.string.LicActivateNotAvalible);
                    MyApp.showSnackbar(PinActivity.this.registerButton, buttonText, 2000, 2);
                }
            }
        });
    }

    /**
     * Hides the register button while a request runs, so it cannot be tapped again, and shows it
     * again with the progress bar hidden once a callback arrives.
     */
    public final void setLoading(boolean loading) {
        if (loading) {
            registerButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            return;
        }
        registerButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Any server response, whatever its code, is shown through showErrorSnackbar with the warning
     * icon.
     */
    @Override
    public void onResponse(int response, String responseStr) {
        setLoading(false);
        MyApp.showErrorSnackbar(response, responseStr, registerButton);
    }

    /**
     * This only restores the button; the message is not displayed.
     */
    @Override
    public void onError(String message) {
        setLoading(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Warns on every start, including a return from another screen, while the encrypted store
        // is missing.
        if (!MyApp.hasEncryptedPreferences()) {
            MyApp.showSnackbar(this.registerButton, getString(R.string.LicActivateNotAvalible), 2000, 2);
        }
    }

    /**
     * The success message appears before verifyLicense runs, and crypto exceptions from
     * verification are only logged.
     */
    @Override
    public void onLibraryLoaded(RecipeLib.LicenseInfo result) {
        setLoading(false);
        MyApp.showSnackbar(registerButton, getString(R.string.LicActivatedSuccess), 5000, 1);
        try {
            MyApp.bill.verifyLicense(result.lic, false);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException | InvalidKeyException | SignatureException e) {
            e.printStackTrace();
        }
    }
}
