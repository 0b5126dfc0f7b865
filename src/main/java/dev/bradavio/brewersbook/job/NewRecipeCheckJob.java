/*
 * Checks the cloud for a newer recipe and a newer app build, and posts a notification for each one
 * it finds. onStartJob starts the load through RecipeLib with this service as the callback. The
 * outcome arrives in one of the callback methods, and each of them ends the job through
 * jobFinished using the stored jobParameters. On success the job compares the server's newest
 * recipe date with the date saved in the default preferences. It then saves the new date and build
 * number for the next run.
 */
package dev.bradavio.brewersbook.job;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;

import androidx.core.app.NotificationCompat;

import app.cloud.RecipeSaveCallback;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;
import dev.bradavio.brewersbook.netlib.RecipeLib;
import dev.bradavio.brewersbook.recipe_list.RecipeListActivity;

/**
 * Runs a cloud check for new recipes and newer app builds; notifications are posted from
 * onSyncInfoLoaded, which also finishes the job.
 */
public class NewRecipeCheckJob extends JobService implements RecipeSaveCallback
{
    /**
     * Callbacks need these parameters to call jobFinished. They are assigned in onStartJob before
     * loading begins, so any callback from that load sees them.
     */
    public JobParameters jobParameters;

    @Override
    public boolean onStartJob(JobParameters params)
    {
        jobParameters = params;
        new RecipeLib(this).loadNewRecipes();
        // Returning true keeps the job alive while loading runs asynchronously; jobFinished in
        // onSyncInfoLoaded ends it.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params)
    {
        // Returning false tells the scheduler not to run the job again after the system stops it
        // early.
        return false;
    }

    // A failed load ends the job and asks the scheduler to run it again.
    @Override public void onResponse(int responseCode, String text) { jobFinished(jobParameters, true); }
    @Override public void onError(String error) { jobFinished(jobParameters, true); }

    @Override public void onSyncInfoLoaded(RecipeLib.SyncInfo syncInfo)
    {
        // A stored date of 0 means no earlier run has saved a date. The check below then skips the
        // notification, and the date is only recorded at the end of this method.
        MyApp.lastCheckTime = MyApp.defaultPrefs.getLong("PREF_LAST_NEW_CLOUD_RECIPE_DATE", 0);
        SharedPreferences.Editor editor = MyApp.defaultPrefs.edit();
        // Notifies only when the server date is strictly newer. For example, a stored 1000 and a
        // server 1500 notify, while a stored 1500 and a server 1500 do not.
        if(MyApp.lastCheckTime != 0 && MyApp.lastCheckTime < syncInfo.lastRecipeDate)
        {
            MyApp.lastCheckTime = syncInfo.lastRecipeDate;
            MyApp.hasNewNetRecipes = true;

            String newRecipe = "";
            Bitmap logo = null;
            RecipeLib.SyncInfo.NewRecipeInfo newRecipeInfo = syncInfo.newRecipeData;
            if(newRecipeInfo != null)
            {
                // Text reads "name/style". When the recipe info is absent, the notification has
                // empty text and no large icon.
                newRecipe = newRecipe + newRecipeInfo.mName + "/" + newRecipeInfo.stylename;
                // The count excludes the named recipe: newCount 3 fills the "and more" format with
                // 2.
                if(newRecipeInfo.newCount > 1) newRecipe = newRecipe + " " + String.format(getString(R.string.AndMore), newRecipeInfo.newCount - 1);
                if(newRecipeInfo.logo_s != null)
                {
                    byte[] logoByte = Base64.decode(newRecipeInfo.logo_s, Base64.DEFAULT);
                    // decodeByteArray returns null for bytes it cannot decode, which leaves the
                    // notification without a large icon.
                    logo = BitmapFactory.decodeByteArray(logoByte, 0 , logoByte.length);
                }
            }

            Intent notificationIntent = new Intent(this, RecipeListActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            notificationIntent.putExtra("open_mode", 2);
            // FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take this intent's
            // extras, so open_mode 2 is always current.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 121, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationManager nmc = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Notification notification;

            // From API 26 a notification needs a channel id. Older versions use the builder
            // without a channel.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                NotificationCompat.Builder nb = new NotificationCompat.Builder(this, "DEV.BRADAVIO.BLB.CHANNEL_NEW_RECIPE");
                nb.setContentIntent(pendingIntent);
                nb.setSmallIcon(R.drawable.ic_blb_logo_bw);
                nb.setLargeIcon(logo);
                nb.setContentTitle(getString(R.string.NewRecipe));
                nb.setContentText(newRecipe);
                nb.setAutoCancel(true);
                nb.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                notification = nb.build();
            }
            else
            {
                NotificationCompat.Builder nc = new NotificationCompat.Builder(this);
                nc.setContentIntent(pendingIntent);
                nc.setSmallIcon(R.drawable.ic_blb_logo_bw);
                nc.setContentTitle(getString(R.string.NewRecipe));
                nc.setLargeIcon(logo);
                nc.setContentText(newRecipe);
                nc.setAutoCancel(true);
                nc.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                notification = nc.build();
            }

            // Id 1 is the new-recipe notification; the update notification has id 2, so both
            // stay when one run finds both.
            nmc.notify(1, notification);
        }

        // Builds above 85 trigger the update notification: buildEN 86 notifies, 85 does not.
        RecipeLib.SyncInfo.VersionInfo versionInfo = syncInfo.versionData;
        int buildEN = versionInfo.buildEN;
        // 85 is the build number of this release
        if(85 < buildEN) showUpdateNotification(versionInfo.versionEN);
        // The server build is saved whether or not it is newer.
        editor.putInt("PREF_LAST_APP_VERSION", buildEN);

        // The server date is saved even when no notification was shown, so the next run compares
        // against it.
        editor.putLong("PREF_LAST_NEW_CLOUD_RECIPE_DATE", syncInfo.lastRecipeDate);
        editor.apply();

        // false reports success, so the scheduler does not retry this run.
        jobFinished(jobParameters, false);
    }

    public final void showUpdateNotification(String versionName)
    {
        String newVersionBody = String.format(getString(R.string.ReleaseAvalible), versionName);
        String appId = this.getPackageName();
        String url = "market://details?id=" + appId;

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 121, i, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager nmc = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification notification;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationCompat.Builder nb = new NotificationCompat.Builder(this, "DEV.BRADAVIO.BLB.CHANNEL_NEW_VERSION_AVALIBLE");
            nb.setContentIntent(pendingIntent);
            nb.setSmallIcon(R.drawable.ic_blb_logo_bw);
            // The update image is decoded from resources on every call.
            nb.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.update));
            nb.setContentTitle(getString(R.string.UpdateAvalible));
            nb.setContentText(newVersionBody);
            nb.setAutoCancel(true);
            nb.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
            notification = nb.build();
        }
        else
        {
            NotificationCompat.Builder nc = new NotificationCompat.Builder(this);
            nc.setContentIntent(pendingIntent);
            nc.setSmallIcon(R.drawable.ic_blb_logo_bw);
            nc.setContentTitle(getString(R.string.UpdateAvalible));
            nc.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.update));
            nc.setContentText(newVersionBody);
            nc.setAutoCancel(true);
            nc.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
            notification = nc.build();
        }

        nmc.notify(2, notification);
    }
}
