/*
 * Shows the HTML string passed in the "info" intent extra as formatted text, and makes the action
 * bar's up arrow behave like the back button.
 */
package dev.bradavio.brewersbook;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class InfoActivity extends AppCompatActivity {
    public TextView infoText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);// true для домашней страницы
        }
        Intent intent = getIntent();
        // The caller must put the text under the key "info". It is parsed as HTML, so tags such as
        // <b> are rendered rather than shown literally.
        String info = intent.getStringExtra("info");
        infoText = findViewById(R.id.textInfo);
        infoText.setText(Html.fromHtml(info));
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow is routed to onBackPressed, so it acts the same as the system
            // back key instead of navigating to a parent screen.
            case android.R.id.home:// действие на домашнюю стр.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
