package app.brewing;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import dev.bradavio.brewersbook.MainActivity;

public class RateAppListener implements View.OnClickListener {
    public final MainActivity activity;
    public RateAppListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
    @Override
    public void onClick(View view) {
        final String appPackageName = activity.getPackageName();
        // Opens the store listing for this app's package id; a device with nothing that handles
        // market links ignores the tap.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
