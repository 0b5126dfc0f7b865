/*
 * Shows the purchase screen for the single product "full_ver_1", reading its details from the
 * shared Bill held on MyApp. If the details are not cached yet, it asks Bill to query them and
 * shows a wait panel in place of the product and buttons. When the details are cached, their
 * title, description and price fill the product panel. Buy launches the billing flow through
 * Bill's billing client with those details, then closes the screen. Cancel closes the screen, and
 * the Up button acts as Back.
 */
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingFlowParams;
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

public class PaymentActivity extends AppCompatActivity {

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
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }


        howToGetProText = findViewById(R.id.textHowToGetPro);
        // Makes links inside this text tappable, which plain TextView text does not do on its own.
        howToGetProText.setMovementMethod(LinkMovementMethod.getInstance());

        skuGroup = findViewById(R.id.groupSCU);
        waitGroup = findViewById(R.id.groupWait);
        regionGroup = findViewById(R.id.groupW);
        buttonGroup = findViewById(R.id.groupButton);

        Bill bill = MyApp.bill;
        // The map holds untyped values keyed by product id, so a hit is cast to SkuDetails below.
        Object cachedDetails = bill.skuDetailsMap.get("full_ver_1");
        if (cachedDetails == null) {
            // The product details are not loaded yet, request them.
            bill.querySkuDetails();
        }
        // Stays null when the map had no entry. Nothing in this class reads the map again, so this
        // screen keeps its wait state after the query finishes.
        SkuDetails skuDetails = (SkuDetails) cachedDetails;

        Button buyButton = findViewById(R.id.buttonBuy);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = PaymentActivity.this;
                // Uses the value captured at creation. With no details the button group is hidden,
                // so a tap normally always has details to pass.
                BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                // Errors are reported by the billing client to its purchases listener.
                MyApp.bill.billingClient.launchBillingFlow(activity, flowParams);
                // Runs after success and after every reported error, so each normal tap closes
                // this screen. Only the argument check of build() (no details) can skip it.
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

        // For example, on a first open before any query finishes, the product and button panels
        // are hidden and only the wait panel shows.
        if (skuDetails == null) {
            skuGroup.setVisibility(View.GONE);
            buttonGroup.setVisibility(View.GONE);
            waitGroup.setVisibility(View.VISIBLE);
        } else {
            String productName = skuDetails.getTitle();
            String productDescription = skuDetails.getDescription();
            String productPrice = skuDetails.getPrice();

            scuTitle = findViewById(R.id.textScuTitle);
            // Store strings are parsed as HTML, so any tags in them are rendered rather than shown
            // literally.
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
                return true;
        }
        // Other menu items fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
