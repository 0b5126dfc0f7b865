/*
 * Runs NewRecipeCheckJob as a Robolectric service against the stub RecipeServer. It checks the
 * notifications the job posts, the preferences it moves forward, the in-app update check, and the
 * failure path. runJob creates the service, starts it, waits until it reports finished, and reads
 * the notification with the requested id. The first test sets the last-seen date to 1 so every
 * server recipe counts as new. It then publishes a release and expects both the snackbar and the
 * update notification.
 */
package dev.bradavio.brewersbook.job;

import static dev.bradavio.brewersbook.CloudSteps.await;
import static dev.bradavio.brewersbook.CloudSteps.awaitSnackbar;
import static dev.bradavio.brewersbook.CloudSteps.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import dev.bradavio.brewersbook.AppTestRunner;
import dev.bradavio.brewersbook.MainActivity;
import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;
import stubs.server.RecipeServer;

@RunWith(AppTestRunner.class)
public class NewRecipeCheckJobTest {

    /** Runs the periodic job once and returns the notification it leaves with this id (1 new recipe, 2 update). */
    private static Notification runJob(int id) {
        NewRecipeCheckJob job = Robolectric.buildService(NewRecipeCheckJob.class).create().get();
        // True means the work goes on after onStartJob returns, so the helper waits for the
        // finished flag. Null parameters must be accepted.
        assertTrue(job.onStartJob(null));
        await(() -> shadowOf(job).getIsJobFinished());
        return shadowOf(job.getSystemService(NotificationManager.class)).getNotification(id);
    }

    @Test
    public void newRecipeAndReleaseNotificationsAndTheUpdateCheck() {
        // commit, not apply, so the value is written before the job reads it.
        MyApp.defaultPrefs.edit().putLong("PREF_LAST_NEW_CLOUD_RECIPE_DATE", 1).commit(); // checked long ago
        Notification recipe = runJob(1);
        Context app = MyApp.appContext;
        assertEquals(app.getString(R.string.NewRecipe), recipe.extras.getString(Notification.EXTRA_TITLE));
        // The text names one new recipe and counts the rest.
        assertEquals("Amber Ale/American Amber Ale and 7 more", recipe.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The stored date must have moved past 1.
        assertTrue(MyApp.defaultPrefs.getLong("PREF_LAST_NEW_CLOUD_RECIPE_DATE", 0) > 1);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Before any release exists the menu's update check must report none.
        select(main, R.menu.main_menu, R.id.menu_checkUpdate);
        awaitSnackbar(main, main.getString(R.string.NoUpdate));

        // Publishes version name 1.9.0 with code 86. The snackbar shows the name, and the job
        // stores the code.
        RecipeServer.release("1.9.0", 86);
        select(main, R.menu.main_menu, R.id.menu_checkUpdate);
        awaitSnackbar(main, String.format(main.getString(R.string.ReleaseAvalible), "1.9.0"));
        Notification release = runJob(2);
        assertEquals(app.getString(R.string.UpdateAvalible), release.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(86, MyApp.defaultPrefs.getInt("PREF_LAST_APP_VERSION", 0));
    }

    /** A load that fails (here no server answers) finishes the job and asks for a retry. */
    @Test
    public void aFailedLoadFinishesTheJobForARetry() {
        String url = System.getProperty("core.lib.url");
        // Points the load at port 0, where nothing answers. The old value is restored in finally
        // so later tests in this JVM reach the stub again. It must already be set, since
        // setProperty refuses null.
        System.setProperty("core.lib.url", "https://localhost:0/");
        try {
            NewRecipeCheckJob job = Robolectric.buildService(NewRecipeCheckJob.class).create().get();
            assertTrue(job.onStartJob(null));
            await(() -> shadowOf(job).getIsJobFinished());
            // The failure is reported as finished with a reschedule, not left running.
            assertTrue(shadowOf(job).getIsRescheduleNeeded());
        } finally {
            System.setProperty("core.lib.url", url);
        }
    }
}
