/*
 * Static helpers that the network-backed tests use to drive the UI. The app's requests post their
 * answers to the main looper, so await keeps idling that looper and polling a condition until it
 * holds or 15 seconds of real time pass. snackbar and awaitSnackbar read the snackbar text out of
 * the view tree, while select, type and click act on views as a user would. loginAsBrewer chains
 * these steps to sign in through RegistrationActivity.
 */
package dev.bradavio.brewersbook;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Steps the cloud tests share: wait for a network answer, read the snackbar, pick a menu item,
 * log in through the account screen. Not a test.
 */
public final class CloudSteps {

    private CloudSteps() {
    }

    /** Idles the main looper (where RecipeLib's answers land) until the condition holds. */
    public static void await(BooleanSupplier done) {
        // The deadline is wall-clock time, because the answers come from other threads and idling
        // the looper alone does not wait for them.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            // Fails once 15000 ms have passed; the condition is still checked after the last idle,
            // so an answer arriving just before the deadline still counts.
            assertTrue("timed out waiting for the server's answer", System.currentTimeMillis() < end);
            try {
                // The short sleep gives the server threads time to answer between polls.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until a snackbar with the text shows in the activity, then until it is gone. */
    public static void awaitSnackbar(Activity activity, String text) {
        // A LinkedHashSet keeps each distinct text once, in the order it was seen, including null
        // when no snackbar was showing, so the failure message lists everything that appeared.
        Set<String> seen = new LinkedHashSet<>();
        try {
            await(() -> {
                String shown = snackbar(activity);
                seen.add(shown);
                return text.equals(shown);
            });
        } catch (AssertionError e) {
            throw new AssertionError("expected the snackbar \"" + text + "\", shown: " + seen);
        }
        // Lets it time out: Material keeps a snackbar that waits for another to go only weakly, so
        // the garbage collector may drop it; shown with none on screen, it is kept.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
    }

    /** The text of the newest snackbar in the activity's window, or null. */
    public static String snackbar(Activity activity) {
        // Advancing the looper clock by half a second lets the snackbar's posted show steps run
        // before the tree is searched; every poll in await therefore also moves scheduled time
        // forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // A one-element array lets the recursive find record a match for the caller.
        TextView[] found = {null};
        find(activity.getWindow().getDecorView(), found);
        return found[0] == null ? null : found[0].getText().toString();
    }

    private static void find(View view, TextView[] found) {
        // Each match overwrites the previous one, so when several snackbars exist the last one in
        // depth-first order is returned.
        if (view.getId() == R.id.snackbar_text) found[0] = (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), found);
        }
    }

    /** Runs a menu item through the activity, as the action bar does. */
    public static void select(Activity activity, int menu, int item) {
        // The PopupMenu only supplies a Menu to inflate into; it is never shown.
        PopupMenu popup = new PopupMenu(activity, activity.getWindow().getDecorView());
        popup.getMenuInflater().inflate(menu, popup.getMenu());
        MenuItem menuItem = popup.getMenu().findItem(item);
        // If the item id is not in that menu, findItem yields null and the null is passed on to
        // the activity.
        activity.onOptionsItemSelected(menuItem);
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idles so that work posted by the click runs before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in as the stand-in's brewer on the account screen, as a user does, and waits for the profile. */
    public static void loginAsBrewer() {
        RegistrationActivity reg = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        type(reg, R.id.editEmail, "brewer@example.com");
        type(reg, R.id.editPassword, "Brewer#2024");
        click(reg, R.id.buttonBLBLogIn);
        // Waits for both the stored login and the loaded profile, so callers can rely on the
        // profile as soon as this returns.
        await(() -> MyApp.authStore.isLoggedIn() && reg.profile != null);
    }
}
