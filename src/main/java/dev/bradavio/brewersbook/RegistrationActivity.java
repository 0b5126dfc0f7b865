/*
 * Runs the account screen: the user can log in, sign up, or reset or change a password for a BLB
 * account through RecipeLib, or sign in with Google, and then create a public profile with a
 * nickname and country. Clicks set the mode field and call refreshMode, which either rearranges
 * the form or validates input and starts a RecipeLib request task; RecipeLib reports back through
 * the callback methods at the end, which reset mode and refresh the views. A BLB action normally
 * takes two presses: the first (mode 11) validates the form and requests a captcha, the captcha
 * callbacks set mode 12 so the button switches back to the chosen action held in subMode, and the
 * second press sends the real request with the captcha text. refreshAccountView picks the BLB or
 * Google panel from MyApp.purchaseChecking and, when the screen was opened with requestCode 1,
 * returns RESULT_OK as soon as an account is logged in.
 */
package dev.bradavio.brewersbook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import app.brewing.RegistrationCompleteListener;
import app.options.RecipeSource;
import app.cloud.RecipeFetchCallback;
import app.cloud.RecipeQueryCallback;
import app.cloud.LibraryCallback;

import dev.bradavio.brewersbook.netlib.RecipeLib;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class RegistrationActivity extends AppCompatActivity implements RecipeQueryCallback, RecipeFetchCallback, LibraryCallback {

  /**
   * Read from the launching intent in onCreate, 0 when absent. When it is 1, refreshAccountView
   * finishes the activity with RESULT_OK and an extra "result" of 1 as soon as a BLB or Google
   * account is found logged in.
   */
  public int requestCode = 0;

  // Current step of the BLB account form
  public int mode = 1;

  // Action selected by the user: 1 login, 2 sign up, 3 reset password, 4 change password
  public int subMode = 1;

  /**
   * Anchor view for most snackbars; several BLB form messages are anchored to nameText instead.
   */
  public ConstraintLayout rootLayout;

  public TextView nameText;
  public TextView emailText;
  public TextView accountText;
  public TextView termsText;
  public TextView signUpText;
  public TextView logInText;
  public TextView resetPasswordText;
  public TextView changePasswordText;
  public TextView blbLoginText;

  public EditText personNameInput;
  public EditText nickNameInput;
  public EditText emailInput;
  public EditText passwordInput;
  public EditText oldPasswordInput;
  public EditText confirmPasswordInput;
  public EditText captchaInput;
  public ImageView captchaImage;
  public ProgressBar waitProgress;

  public LinearLayout googleDataGroup;
  public LinearLayout googleAccountGroup;
  public LinearLayout blbAccountGroup;
  public LinearLayout signUpGroup;
  public LinearLayout changePasswordGroup;
  public LinearLayout progressGroup;
  public LinearLayout profileGroup;
  public ProgressBar profileProgress;
  public ProgressBar googleProgress;
  public LinearLayout loginButtonGroup;
  public LinearLayout blbAccountDataGroup;
  public LinearLayout blbEditGroup;
  public LinearLayout loginModeGroup;
  public LinearLayout noAccountGroup;
  public LinearLayout haveAccountGroup;
  public LinearLayout captchaGroup;

  public ImageButton blbLogInImageButton;
  public ImageButton googleLogInButton;
  public SignInButton googleSignInButton;
  public Button     googleLogoutButton;
  public Button     blbLogInButton;
  public Button     blbLogoutButton;
  public Button     createProfileButton;

  public Spinner            countrySpinner;
  public ArrayList<String>  countryNames;
  /**
   * Maps an ISO country code to its position in countryNames and so in the spinner; filled in
   * onCreate and used to preselect the device locale's country or a loaded profile's country.
   */
  public Map<String, Integer> countryIndexMap;
  /**
   * Inverse of countryIndexMap, from spinner position to ISO code, so a new profile sends the
   * selected country as a code rather than its display name.
   */
  public Map<Integer, String> countryCodeMap;


  /**
   * Replaced by a new RecipeLib for every request, each built with this activity, which receives
   * the results through the callback interfaces it implements.
   */
  public RecipeLib lib;
  /**
   * Profile of the current account, null until onProfileLoaded sets it; logging out of either
   * account sets it back to null, and while it is null loadProfileIfNeeded loads it and
   * refreshAccountView resets the profile form.
   */
  public RecipeLib.UserProfile profile;

  /**
   * Last text the nickname TextWatcher wrote back; lets the watcher ignore the change event its
   * own setText causes.
   */
  public String lastNickname;


  /**
   * Each case hides the chosen source's own image button and shows the other source's button, so
   * the user can switch back. A source other than GOOGLE or BLB leaves the views untouched.
   */
  public static void showLoginPanel(RegistrationActivity activity, RecipeSource source){

    switch(source){

      case GOOGLE:
        activity.googleLogInButton.setVisibility(View.GONE);
        activity.blbLogInImageButton.setVisibility(View.VISIBLE);
        activity.blbAccountGroup.setVisibility(View.GONE);
        activity.googleAccountGroup.setVisibility(View.VISIBLE);
        break;

      case BLB:
        activity.googleLogInButton.setVisibility(View.VISIBLE);
        activity.blbLogInImageButton.setVisibility(View.GONE);
        activity.googleAccountGroup.setVisibility(View.GONE);
        activity.blbAccountGroup.setVisibility(View.VISIBLE);
        break;
    }
  }

  /**
   * Acts on mode, the step state shared with the click listeners and the RecipeLib callbacks.
   * Modes 0, 10, 14 and 15 only rearrange the form for one action, set subMode to 1–4 and move on;
   * modes 1 to 4 validate and send that action's request; mode 11 validates and asks for a
   * captcha; mode 12 sets mode back to subMode. A failed validation leaves mode unchanged, so
   * pressing again retries the same step.
   */
  public final void refreshMode(){

    switch (mode){

      // Resets to the login form; mode becomes 1, so the next button press sends a login request
      // directly.
      case 0: // show the login form
        subMode = 1;
        noAccountGroup.setVisibility(View.VISIBLE);
        haveAccountGroup.setVisibility(View.GONE);
        captchaGroup.setVisibility(View.GONE);
        signUpGroup.setVisibility(View.GONE);
        changePasswordGroup.setVisibility(View.GONE);
        passwordInput.setVisibility(View.VISIBLE);
        passwordInput.setText("");
        blbLogInButton.setText(R.string.LogIn);
        mode = 1;
        break;

      case 1: /// Login BLB
        // Login needs a valid e-mail and an 8 to 16 character password; the captcha field is not
        // checked here.
        if(validateForm(false, true,false, false)) {
          setBusy(true);
          lib = new RecipeLib(this);
          String email = emailInput.getText().toString();
          String password = passwordInput.getText().toString();
          String captcha = captchaInput.getText().toString();
          try {
            String request = lib.buildLoginQuery(email, password, captcha);
            AsyncTask task = lib.moduleTask;
            // A request task starts only when this RecipeLib has no task or its previous one has
            // finished, so a running request is never replaced.
            if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
              lib.moduleTask = lib.new RequestTask(31);
              lib.moduleTask.execute(new String[]{request});
            }
          } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            lib.listener.onResponse(4, "UnsupportedEncodingException");
          }
        }
        break;

      case 2: // regAccount
        // Sign-up runs every check: e-mail, length, character rules, matching confirmation and a
        // non-empty captcha.
        if(validateForm(true, true,true, true)){
          setBusy(true);
          lib = new RecipeLib(this);
          String email = emailInput.getText().toString();
          String password = passwordInput.getText().toString();
          String captcha = captchaInput.getText().toString();
          try {
            String request = lib.buildRegisterQuery(email, password, captcha);
            AsyncTask task = lib.moduleTask;
            if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
              lib.moduleTask = lib.new RequestTask(10);
              lib.moduleTask.execute(new String[]{request});
            }
          } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            lib.listener.onResponse(4, "UnsupportedEncodingException");
          }
        }
        break;

      case 3: //resetPassword
        // Reset needs only a valid e-mail and a captcha; the password field is hidden in this
        // form.
        if(validateForm(true,false,false, false)){
          setBusy(true);
          lib = new RecipeLib(this);
          String email = emailInput.getText().toString();
          String captcha = captchaInput.getText().toString();
          try {
            // LinkedHashMap keeps insertion order, so the encoded query follows the order of the
            // put calls.
            Map<String, Object> params = new LinkedHashMap<>();
            lib.addApiVersion(params);
            params.put("request", 33);
            params.put("email", email);
            params.put("captcha", captcha);
            String request = lib.encodeParams(params);
            AsyncTask task = lib.moduleTask;
            if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
              lib.moduleTask = lib.new RequestTask(33);
              lib.moduleTask.execute(new String[]{request});
            }
          } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            lib.listener.onResponse(4, "UnsupportedEncodingException");
          }
        }
        break;

      case 4: //changePassword
        // Change password requires a non-empty old password, then every validateForm check
        // including the captcha.
        if(checkPasswordPresent(true)){
          setBusy(true);
          lib = new RecipeLib(this);
          String email = emailInput.getText().toString();
          String oldPassword = oldPasswordInput.getText().toString();
          String password = passwordInput.getText().toString();
          String captcha = captchaInput.getText().toString();
          try {
            String request = lib.buildChangePasswordQuery(email, oldPassword, password, captcha);
            AsyncTask task = lib.moduleTask;
            if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
              lib.moduleTask = lib.new RequestTask(11);
              lib.moduleTask.execute(new String[]{request});
            }
          } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            lib.listener.onResponse(4, "UnsupportedEncodingException");
          }
        }
        break;

      case 10: // sign up form
        // Clears the inputs and shows the confirmation field; mode 11 makes the next press
        // validate and fetch a captcha.
        subMode = 2;
        emailInput.setText("");
        passwordInput.setText("");
        confirmPasswordInput.setText("");
        noAccountGroup.setVisibility(View.GONE);
        haveAccountGroup.setVisibility(View.VISIBLE);
        captchaGroup.setVisibility(View.GONE);
        signUpGroup.setVisibility(View.VISIBLE);
        changePasswordGroup.setVisibility(View.GONE);
        blbLogInButton.setText(R.string.Next);
        mode = 11;
        break;

      case 14: // reset password form
        // Hides the password field; case 0 makes it visible again when the login form is shown.
        subMode = 3;
        emailInput.setText("");
        passwordInput.setVisibility(View.GONE);
        noAccountGroup.setVisibility(View.GONE);
        haveAccountGroup.setVisibility(View.VISIBLE);
        captchaGroup.setVisibility(View.GONE);
        signUpGroup.setVisibility(View.GONE);
        blbLogInButton.setText(R.string.Next);
        mode = 11;
        break;

      case 15: // change password form
        // Shows both the sign-up group and the old-password group on top of the e-mail field.
        subMode = 4;
        emailInput.setText("");
        passwordInput.setText("");
        confirmPasswordInput.setText("");
        noAccountGroup.setVisibility(View.GONE);
        haveAccountGroup.setVisibility(View.VISIBLE);
        captchaGroup.setVisibility(View.GONE);
        signUpGroup.setVisibility(View.VISIBLE);
        changePasswordGroup.setVisibility(View.VISIBLE);
        blbLogInButton.setText(R.string.Next);
        mode = 11;
        break;

      case 11: { // validate the form and request a captcha
        // First press of any action validates without the captcha, since none is shown yet.
        // Example for sign-up: Abcdef1! with a matching confirmation passes; abcdef12 fails the
        // character rules for lacking an uppercase letter.
        switch(subMode){
          case 1:
            if(!validateForm(false, true,false, false)) return;
            break;

          case 2:
            if(!validateForm(false, true,true, true)) return;
            break;

          case 3:
            // Reset checks only the e-mail pattern at this step.
            if(!validateForm(false, false,false, false)) return;
            break;

          case 4:
            if(!checkPasswordPresent(false)) return;
            break;
        }

        setBusy(true);
        // Only the e-mail is sent to get a captcha; the reply comes back through onCaptchaLoaded
        // or onRefusedWithCaptcha, which switch to mode 12.
        lib = new RecipeLib(this);
        String email = emailInput.getText().toString();
        try {
          Map<String, Object> params = new LinkedHashMap<>();
          params.put("api_ver", 1);
          params.put("request", 30);
          params.put("email", email);
          String request = lib.encodeParams(params);
          AsyncTask task = lib.moduleTask;
          // If a previous request is still running, no captcha request is sent.
          if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) return;
          lib.moduleTask = lib.new RequestTask(30);
          lib.moduleTask.execute(new String[]{request});
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
          lib.listener.onResponse(4, "UnsupportedEncodingException");
        }
        break;
      }

      case 12: //switch back
        // Restores the chosen action as the mode and labels the button for it; change password (4)
        // keeps the Next label.
        mode = subMode;
        switch(mode){
          case 1:
            blbLogInButton.setText(R.string.LogIn);
            break;
          case 2:
            blbLogInButton.setText(R.string.SignUp);
            break;
          case 3:
            blbLogInButton.setText(R.string.Reset);
            break;

          default:
            blbLogInButton.setText(R.string.Next);
            break;
        }
        break;
    }
  }

  /**
   * The old password must be non-empty, then the new one must pass length, character and
   * confirmation checks, with the captcha check set by the argument. An empty old password shows
   * the length message.
   */
  public final boolean checkPasswordPresent(boolean captcha){

    if(oldPasswordInput.getText().toString().isEmpty()){
      MyApp.showSnackbar(nameText,  getString(R.string.PasswordMust8) , 2000, 2);
      return false;
    }

    return validateForm(captcha, true,true, true);
  }


  /**
   * The checks run in a fixed order and only the first failure is shown. The e-mail pattern is
   * always checked, whatever the flags. Returns true only when every enabled check passes.
   */
  public final boolean validateForm(boolean captcha, boolean passwordLength, boolean passwordRules, boolean matching) {

    String message = "";

    if (!emailInput.getText().toString().toLowerCase().matches("^(?:[a-z0-9]+(?:[-_.+][a-z0-9]+)*@[a-z0-9_.-]+(?:\\.?[a-z0-9]+)?\\.[a-z]{2,})$")) {

      message = "Wrong e-mail";

    } else if (passwordLength && (passwordInput.getText().toString().length() < 8 || passwordInput.getText().toString().length() > 16)) {

      // Length is counted in characters, 8 to 16 inclusive; 7 or 17 characters fail.
      message = getString(R.string.PasswordMust8);

    } else if (passwordRules &&
            (!passwordInput.getText().toString().matches(".*[A-Z].*")
            || !passwordInput.getText().toString().matches(".*[a-z].*")
            || !passwordInput.getText().toString().matches(".*[0-9].*")
            || !passwordInput.getText().toString().matches(".*[\\\\|\\/|\\*|\\-|\\+|\\?|@|!|#|\\$|%|\\^|&|{|}|>|<|%|\\(|\\)|\"|:|;|\\.|,|`|~].*")
            || passwordInput.getText().toString().matches(".*[^0-9a-zA-Z|\\\\|\\/|\\*|\\-|\\+|\\?|@|!|#|\\$|%|\\^|&|{|}|>|<|%|\\(|\\)|\"|:|;|\\.|,|`|~].*"))) {

      // Reached when the password lacks an uppercase letter, a lowercase letter, a digit or one of
      // the listed symbols, or holds any character outside letters, digits and those symbols, such
      // as a space. Inside the brackets | is literal, so it counts as an allowed symbol.
      message = getString(R.string.PasswordInvalide);

    } else if (matching && !(passwordInput.getText().toString().equals(confirmPasswordInput.getText().toString()))) {

      message = getString(R.string.PasswordNotMatch);

    } else if (captcha && captchaInput.getText().length() == 0) {

      message = getString(R.string.EnterCaptchaChar);

    } else {
      return true;
    }

    // Only the first failing check's message is shown.
    MyApp.showSnackbar(nameText, message, 2000, 2);

    return false;
  }

  /**
   * Shows the account state for the current login type and resets the profile form
   */
  public final void refreshAccountView() {

    // Set by whichever branch runs; for a purchaseChecking value other than 0 or 1 it stays false
    // and only the shared updates below happen.
    boolean loggedIn = false;

    switch(MyApp.purchaseChecking) {

      case 0: {
        blbAccountGroup.setVisibility(View.VISIBLE);
        googleAccountGroup.setVisibility(View.GONE);
        googleLogInButton.setVisibility(View.VISIBLE);
        blbLogInImageButton.setVisibility(View.GONE);


        // The BLB login state comes from MyApp.authStore.
        if (!MyApp.authStore.isLoggedIn()) {
          blbAccountDataGroup.setVisibility(View.GONE);
          blbEditGroup.setVisibility(View.VISIBLE);
          noAccountGroup.setVisibility(View.VISIBLE);

          blbLogInButton.setVisibility(View.VISIBLE);
          blbLogoutButton.setVisibility(View.GONE);

        } else {
          loggedIn = true;


          blbLoginText.setText(MyApp.authStore.login);
          blbAccountDataGroup.setVisibility(View.VISIBLE);
          blbEditGroup.setVisibility(View.GONE);
          noAccountGroup.setVisibility(View.GONE);


          blbLogInButton.setVisibility(View.GONE);
          blbLogoutButton.setVisibility(View.VISIBLE);
          // When opened for a result with requestCode 1, a logged-in account ends the activity at
          // once with RESULT_OK.
          if(requestCode == 1){

            Intent returnIntent = new Intent();
            returnIntent.putExtra("result", 1);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
          }
        }

        break;
      }

      case 1: {

        blbAccountGroup.setVisibility(View.GONE);
        googleAccountGroup.setVisibility(View.VISIBLE);
        googleLogInButton.setVisibility(View.GONE);
        blbLogInImageButton.setVisibility(View.VISIBLE);
        // Hides the progress bar that onStart shows while the Google account is being checked.
        googleProgress.setVisibility(View.GONE);
        loginButtonGroup.setVisibility(View.VISIBLE);

        // A null account means no Google sign-in, so the held profile is dropped.
        GoogleSignInAccount signInAccount = MyApp.googleAccountHelper.getSignedInAccount(this);
        if (signInAccount == null) {
          profile = null;
          googleDataGroup.setVisibility(View.GONE);
          googleSignInButton.setVisibility(View.VISIBLE);
          googleLogoutButton.setVisibility(View.GONE);

          loggedIn = false;

        } else {
          personNameInput.setText(signInAccount.getDisplayName());
          loggedIn = true;

          googleDataGroup.setVisibility(View.VISIBLE);
          nameText.setText(signInAccount.getGivenName());
          emailText.setText(signInAccount.getEmail());
          googleLogoutButton.setVisibility(View.VISIBLE);
          googleSignInButton.setVisibility(View.GONE);

          if(requestCode == 1){

            Intent returnIntent = new Intent();
            returnIntent.putExtra("result", 1);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
          }
        }
        break;
      }
    }

    if(loggedIn){
      accountText.setText(getString(R.string.CurrentAccount));
      loginModeGroup.setVisibility(View.GONE);
    }
    else{
      accountText.setText(getString(R.string.PleaseLogIn));
      loginModeGroup.setVisibility(View.VISIBLE);
    }

    // With no profile held the form is reset for creating one, preselecting the device locale's
    // country when that code is in countryIndexMap.
    if(profile == null){
      nickNameInput.setText("");
      nickNameInput.setEnabled(true);
      createProfileButton.setText(R.string.Create);
      String currentCountry = Locale.getDefault().getCountry();
      Integer countryIndex = countryIndexMap.get(currentCountry);
      if(countryIndex != null)
        countrySpinner.setSelection(countryIndex);
      countrySpinner.setEnabled(true);
      createProfileButton.setVisibility(View.VISIBLE);

    }

    progressGroup.setVisibility(View.GONE);
  }


  /**
   * While busy, the BLB login button is replaced by the wait spinner so it can't be pressed again;
   * when done, the logout or login button comes back depending on the stored session.
   */
  public void setBusy(boolean busy) {
    if (busy) {
      blbLogInButton.setVisibility(View.GONE);
      waitProgress.setVisibility(View.VISIBLE);

    } else {
      if(MyApp.authStore.isLoggedIn())
        blbLogoutButton.setVisibility(View.VISIBLE);
      else
        blbLogInButton.setVisibility(View.VISIBLE);


      waitProgress.setVisibility(View.GONE);
    }
  }

  /**
   * Gets called on startup
   * Prepares the views
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_reg);

    // 0 when the caller supplied no extra; see the requestCode field.
    requestCode = this.getIntent().getIntExtra("requestCode", 0);

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);

    // Assign fields to the corresponding views & set listeners
    rootLayout = findViewById(R.id.rootLayout);
    nameText = findViewById(R.id.textName);
    emailText = findViewById(R.id.textEmail);
    accountText = findViewById(R.id.textAccount);
    termsText = findViewById(R.id.textTermsService);
    signUpText = findViewById(R.id.textSignUp);
    logInText = findViewById(R.id.textLogIn);
    resetPasswordText = findViewById(R.id.textResetPassword);
    changePasswordText = findViewById(R.id.textChangePassword);
    blbLoginText = findViewById(R.id.textBLBLogin);
    personNameInput = findViewById(R.id.editTextTextPersonName);
    nickNameInput   = findViewById(R.id.editNickName);
    emailInput = findViewById(R.id.editEmail);
    passwordInput = findViewById(R.id.editPassword);
    oldPasswordInput = findViewById(R.id.editPasswordOld);
    confirmPasswordInput = findViewById(R.id.editPasswordConfirm);
    captchaInput = findViewById(R.id.editCaptcha);
    captchaImage = findViewById(R.id.imageCaptcha);

    captchaGroup = findViewById(R.id.groupCaptcha);
    waitProgress = findViewById(R.id.waitProgressBar);
    googleDataGroup = findViewById(R.id.groupGoogleAccountData);
    googleAccountGroup = findViewById(R.id.groupGoogleAccount);
    blbAccountGroup = findViewById(R.id.groupBLBAccount);
    signUpGroup = findViewById(R.id.groupSignUP);
    changePasswordGroup = findViewById(R.id.groupChangePassword);
    progressGroup = findViewById(R.id.groupProgressBar);
    profileGroup  = findViewById(R.id.groupProfile);
    profileProgress = findViewById(R.id.progressBarProfile);
    googleProgress = findViewById(R.id.progressBarGoogleAccount);
    loginButtonGroup = findViewById(R.id.groupButtonLogin);
    blbAccountDataGroup = findViewById(R.id.groupBLBAccountData);
    blbEditGroup = findViewById(R.id.groupBLBEdit);
    loginModeGroup = findViewById(R.id.groupLoginMode);
    noAccountGroup = findViewById(R.id.groupNoAccount);
    haveAccountGroup = findViewById(R.id.groupHaveAccont);

    termsText.setMovementMethod(LinkMovementMethod.getInstance());

    // Each link picks the mode for one form and applies it at once.
    logInText.setOnClickListener(view -> {mode = 0;refreshMode();});
    signUpText.setOnClickListener(view -> {mode = 10;refreshMode();});
    resetPasswordText.setOnClickListener(view -> {mode = 14;refreshMode();});
    changePasswordText.setOnClickListener(view -> {mode = 15;refreshMode();});

    blbLogInButton = findViewById(R.id.buttonBLBLogIn);
    // The main button advances the current mode, so the same press can validate, fetch a captcha
    // or send a request.
    blbLogInButton.setOnClickListener(view -> refreshMode());

    blbLogoutButton = findViewById(R.id.buttonBLBLogout);
    blbLogoutButton.setOnClickListener(view -> {

      // The password and stored session are cleared before the view refresh, so refreshAccountView
      // sees the logged-out state and resets the profile form.
      passwordInput.setText("");
      MyApp.authStore.clearSession(MyApp.getPreferences());
      profile = null;
      refreshAccountView();
      MyApp.updatePurchaseState();

    });

    // Asks for a fresh captcha by rerunning the validate-and-fetch step.
    sonImageButton upateCaptcha = findViewById(R.id.imageButtonUpdateCaptcha);
    upateCaptcha.setAnim(MyApp.rotateAnimation);
    upateCaptcha.setOnClickListener(view ->{

      mode = 11;
      refreshMode();
    });

    googleLogInButton = findViewById(R.id.imageButtonGoogleLogIn);
    googleLogInButton.setOnClickListener(view -> showLoginPanel(this, RecipeSource.GOOGLE));

    blbLogInImageButton = findViewById(R.id.imageButtonBLBLogIn);
    blbLogInImageButton.setOnClickListener(view -> showLoginPanel(this, RecipeSource.BLB));

    //// Google
    /// Prepare sign in listener

    googleSignInButton = findViewById(R.id.button_sign_in);
    // Request code 1 is what onActivityResult checks for the Google sign-in result.
    googleSignInButton.setOnClickListener(view -> RegistrationActivity.this.startActivityForResult(MyApp.googleAccountHelper.signInClient.getSignInIntent(), 1));

    /// Prepare sign out listener

    googleLogoutButton = findViewById(R.id.buttonGoogleLogout);
    googleLogoutButton.setOnClickListener(view -> {
      // RegistrationCompleteListener handles the rest after sign-out completes. The profile is cleared
      // right away, without waiting.
      MyApp.googleAccountHelper.signInClient.signOut().addOnCompleteListener(RegistrationActivity.this, new RegistrationCompleteListener(RegistrationActivity.this));
      profile = null;
    });

    createProfileButton = findViewById(R.id.buttonCreatePublicProf);
    createProfileButton.setOnClickListener(view -> {

      // Profile creation needs a licensed app and a nickname of 4 to 20 characters; the result
      // comes back through onProfileSaved.
      if(!MyApp.isLicensed()){
        MyApp.showSnackbar(rootLayout, getString(R.string.PleaseLogIn) , 2000, 2);
        return;
      }

      if(nickNameInput.getText().toString().length() < 4){
        MyApp.showSnackbar(rootLayout, getString(R.string.DisplayNameLong) , 2000, 2);
        return;
      }

      if(nickNameInput.getText().toString().length() > 20){
        MyApp.showSnackbar(rootLayout, getString(R.string.DisplayNameTooLong) , 2000, 2);
        return;
      }

      setProgressVisible(true);
      lib = new RecipeLib(RegistrationActivity.this);
      String nickname = nickNameInput.getText().toString();
      // The spinner position is turned back into an ISO code through countryCodeMap.
      String country = countryCodeMap.get(countrySpinner.getSelectedItemPosition());
      RecipeLib.UserProfile newProfile = lib.new UserProfile();
      lib.profile = newProfile;
      newProfile.country = country;
      newProfile.nickname = nickname;
      lib.updateProfile();
    });

    countryNames = new ArrayList<>();
    countryIndexMap = new HashMap<>();
    countryCodeMap = new HashMap<>();
    // Builds the two lookups over Locale.getISOCountries: the code at index i gets position i in
    // countryNames, shown by its display name in the device language.
    final String[] countryCodes = Locale.getISOCountries();

    for (String countryCode: countryCodes) {
      Locale locale = new Locale("", countryCode);
      countryIndexMap.put(countryCode, countryNames.size());
      countryCodeMap.put(countryNames.size(), countryCode);
      countryNames.add(locale.getDisplayCountry());
    }

    /// Load available countries into the spinner
    countrySpinner = findViewById(R.id.spinnerCountry);
    ArrayAdapter<String> spinnerAdapter = new ArrayAdapter(this, R.layout.spinner, countryNames);
    spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    countrySpinner.setAdapter(spinnerAdapter);
    String currentCountry = Locale.getDefault().getCountry();
    Integer countryIndex = countryIndexMap.get(currentCountry);
    if(countryIndex != null)
      countrySpinner.setSelection(countryIndex);

    nickNameInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void afterTextChanged(Editable editable) {
        // setText below fires this watcher again; that second call sees the text it just wrote and
        // returns, which stops the recursion.
        if(editable.toString().equals(lastNickname)) return;

        // Lowercases, drops a single leading dot and any character other than letters, digits,
        // underscore, space and dot, then turns each run of spaces or dots into one dot. Example:
        // "My  Name!" becomes "my  name" and then "my.name".
        String formretted = editable.toString().toLowerCase().replaceAll("^\\.|[^_0-9A-Za-z \\.]+", "");
        formretted = formretted.replaceAll("[\\s\\.]+", ".");
        lastNickname = formretted;
        // At most 20 characters are kept, the same upper limit the create button checks.
        int max = formretted.length() >= 20 ? 20 : formretted.length();
        nickNameInput.setText(formretted.substring(0,max));
        nickNameInput.setSelection(lastNickname.length());
      }
    });
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The home (up) button goes back
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onStart() {
    super.onStart();

    // Let's see if we have a signed in account
    if(MyApp.purchaseChecking == 1) {
      // For Google login the account views are replaced by a progress bar; refreshAccountView,
      // called below, hides it again and shows the account state.
      googleProgress.setVisibility(View.VISIBLE);
      googleDataGroup.setVisibility(View.GONE);
      loginButtonGroup.setVisibility(View.GONE);
      MyApp.googleAccountHelper.getSignedInAccount(this);
    }

    // The profile load only starts here; the view refresh runs right away without waiting for it.
    loadProfileIfNeeded();
    refreshAccountView();
  }

  /**
   * Handles the result of the Google sign-in activity
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Auth request?
    if (requestCode == 1) {
      // Code 1 matches the sign-in intent started by the Google button; the requestCode parameter
      // shadows the field of the same name.
      Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
      try {
        // getResult throws ApiException when sign-in failed; on success the purchase state and
        // profile are refreshed before the view.
        task.getResult(ApiException.class);
        MyApp.updatePurchaseState();
        loadProfileIfNeeded();
        refreshAccountView();
      } catch (ApiException e) {
        // On failure the error text and status code are put in nameText and the view is refreshed.
        nameText.setText(e.getMessage() + " " + e.getStatusCode());
        MyApp.updatePurchaseState();
        refreshAccountView();
        MyApp.showSnackbar(rootLayout, getString(R.string.AccountSingInError), 5000, 3);
      }
    }
  }


  /**
   * Loads the profile only when none is held and the app is licensed. The result arrives through
   * onProfileLoaded or onError.
   */
  public final void loadProfileIfNeeded(){
    if(profile == null && MyApp.isLicensed()){
      setProgressVisible(true);
      lib = new RecipeLib(RegistrationActivity.this);
      lib.loadProfile();
    }
  }


  public void setProfileVisible(boolean visible){

      profileGroup.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  @Override
  public void onLoginResult(int status, RecipeLib.AuthInfo authInfo) {
    // Status 13 means the account is blocked, and the snackbar shows authInfo.blockTime in
    // seconds; any other status is treated as a successful login whose login, token and token_r
    // are saved to preferences.
    setBusy(false);
    if(status != 13) {
      MyApp.authStore.saveSession(authInfo.login, authInfo.token, authInfo.token_r, MyApp.getPreferences());
      MyApp.updatePurchaseState();


      MyApp.showSnackbar(nameText, getString(R.string.Welcome) + ", " + MyApp.authStore.login + " !", 2000, 1);

    } else
      MyApp.showSnackbar(nameText, getString(R.string.AccountIsBlocked) + ": " + authInfo.blockTime + " sec", 5000, 2);

    // Resets the form to the login step, then refreshAccountView shows the logged-in state, which
    // finishes the activity when requestCode is 1.
    mode = 0;
    subMode = 1;
    refreshMode();
    refreshAccountView();

    // Loads the profile for the newly logged-in account if none is held.
    loadProfileIfNeeded();
  }

  @Override
  public void onPasswordChanged() {

    setBusy(false);

    // Returns to the login form with subMode 1.
    mode = 0;
    subMode = 1;
    refreshMode();

    MyApp.showSnackbar(nameText, getString(R.string.PassworHasBeenChange), 2000, 1);
  }

  @Override
  public void onResponse(int status, String message) {
    // Shared error path for every request: the profile group and spinner are hidden, the busy
    // state ends for subModes 1 to 4, and MyApp.showErrorSnackbar reports the status. For login,
    // status 10 also refreshes the account view.
    setProfileVisible(false);
    setProgressVisible(false);


    switch(subMode){
      case 1:
        if(status == 10)
          refreshAccountView();

        setBusy(false);
        break;

      case 2:
      case 3:
      case 4:
        setBusy(false);
        break;
    }


    MyApp.showErrorSnackbar(status, message, rootLayout);

  }



  @Override
  public void onRefusedWithCaptcha(int status, RecipeLib.ImageInfo info) {

    // A refused request clears the old captcha answer and shows a new captcha image from info.img,
    // decoded from Base64 into a bitmap.
    captchaInput.setText("");
    setBusy(false);

    // Status 10 is reported as a wrong user or password, any other status as a wrong captcha.
    MyApp.showSnackbar(rootLayout,  status == 10 ? getString(R.string.InvalidUserPassword) : getString(R.string.EnteredCaptchaIsWrong), 2000, 3);

    byte[] encodeByte = Base64.decode(info.img, Base64.DEFAULT);
    captchaImage.setImageBitmap(BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length));
    captchaGroup.setVisibility(View.VISIBLE);

    // Mode 12 restores the chosen action, so the next press resends it with the new captcha.
    mode = 12;
    refreshMode();
  }

  @Override
  public void onCaptchaLoaded(RecipeLib.ImageInfo info) {
    // Same display steps as onRefusedWithCaptcha without a message; after mode 12 the button label
    // changes from Next to the action.
    setBusy(false);
    captchaInput.setText("");

    byte[] encodeByte = Base64.decode(info.img, Base64.DEFAULT);
    captchaImage.setImageBitmap(BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length));
    captchaGroup.setVisibility(View.VISIBLE);

    mode = 12;
    refreshMode();
  }

  @Override
  public void onError(String message) {

  }


  @Override
  public void onRegistered() {
    // Clears the password and returns to the login form; case 0 of refreshMode also sets subMode
    // back to 1.
    setBusy(false);
    passwordInput.setText("");
    mode = 0;
    refreshMode();
    MyApp.showSnackbar(nameText, getString(R.string.AccountHasBeenCreated), 5000, 1);
  }

  @Override
  public void onPasswordReset() {
    // Returns to the login form with subMode 1 and confirms the reset.
    setBusy(false);
    mode = 0;
    subMode = 1;
    refreshMode();
    MyApp.showSnackbar(nameText, getString(R.string.PasswordHasBeenReset), 5000, 1);
  }



  @Override
  public void onProfileLoaded(RecipeLib.UserProfile userProfile) {
    // A non-empty nickname means the profile already exists, so the nickname, country and create
    // button are locked; otherwise the form stays editable for creating one.
    setProfileVisible(true);
    setProgressVisible(false);

    profile = userProfile;


    if((profile.nickname != null && !profile.nickname.isEmpty())) {
      nickNameInput.setText(profile.nickname);
      nickNameInput.setEnabled(false);
      countrySpinner.setEnabled(false);
      createProfileButton.setVisibility(View.GONE);
    }

    // The country is matched by ISO code; an unknown or null code leaves the spinner selection
    // unchanged.
    Integer i = countryIndexMap.get(profile.country);
    if(i != null)
      countrySpinner.setSelection(i);

  }

  /**
   * Result 1 is success and 203 a taken nickname; any other value shows the generic request error.
   */
  @Override
  public void onProfileSaved(int result) {

    setProfileVisible(true);
    setProgressVisible(false);
    int message = R.string.DataRequestError;

    switch(result){
      case 1:
        message = R.string.ProfileHasBeenChange;
        // On success the shown nickname is normalised like in the TextWatcher, except that
        // underscores are removed too and leading and trailing dots are trimmed; for example
        // "my.name." is shown as "my.name". Setting the text runs the TextWatcher again.
        String nickname = nickNameInput.getText().toString().toLowerCase();
        String formretted = nickname.replaceAll("^\\.|[^0-9A-Za-z \\.]+", "");
        formretted = formretted.replaceAll("[\\s\\.]+", ".");
        formretted = formretted.replaceAll("^\\.+|\\.+$","");
        nickNameInput.setText(formretted);
        nickNameInput.setEnabled(false);
        countrySpinner.setEnabled(false);
        createProfileButton.setVisibility(View.GONE);
        break;

      case 203: // nickname is taken
        message = R.string.NameIsTaken;
        break;
    }

    MyApp.showSnackbar(rootLayout, getString(message), 5000, 2);
  }

  public void setProgressVisible(boolean visible){
      profileProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

}
