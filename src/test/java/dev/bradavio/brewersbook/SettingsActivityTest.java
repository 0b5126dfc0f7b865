/*
 * Robolectric tests that drive the settings screen as a user would and then check what the rest of
 * the app picks up. The flow is: open settings from the main menu, tap a preference to get its
 * dialog, then pick an entry or type a value. After that the tests read the static fields on
 * MyApp, a new Recipe, or a newly created MainActivity. The helpers stack: openFromMenu yields the
 * SettingsActivity, tap returns the dialog a preference opens, and choose uses tap to pick one
 * list entry and close the dialog.
 */
package dev.bradavio.brewersbook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.appcompat.app.AppCompatDelegate;

import java.lang.reflect.Field;
import java.util.Collection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.options.TempUnit;
import app.options.Theme;
import app.options.UnitSystem;
import dev.bradavio.brewersbook.recipe.Recipe;

@RunWith(AppTestRunner.class)
public class SettingsActivityTest {

    /**
     * A night mode change recreates every AppCompat activity not yet destroyed, here also those
     * left open by earlier tests in this JVM, whose loopers are gone: forget them first.
     */
    private static void forgetOpenActivities() throws Exception {
        // Reads a static field by reflection, so the get is passed null. getDeclaredField throws
        // NoSuchFieldException if AppCompat lacks the field, which fails the test instead of
        // passing silently.
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
    }

    /**
     * Runs after every test, so a dark theme chosen in one test does not carry over to the next.
     * Clearing comes before the reset because the reset is itself a night mode change.
     */
    @After
    public void followSystemThemeAgain() throws Exception {
        forgetOpenActivities();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /**
     * Goes through the real menu handler rather than starting SettingsActivity directly, so the
     * menu wiring is covered too. The PopupMenu only supplies a Menu to inflate into.
     */
    private static SettingsActivity openFromMenu(MainActivity main) {
        PopupMenu popup = new PopupMenu(main, main.addButton);
        main.getMenuInflater().inflate(R.menu.main_menu, popup.getMenu());
        main.onOptionsItemSelected(popup.getMenu().findItem(R.id.menu_settings));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        // Builds the settings screen from the exact intent MainActivity started, so any extras it
        // carries arrive as in the app. The request code must be 1.
        return Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get();
    }

    /** Taps the setting in the list; returns the dialog it opens. */
    private static AlertDialog tap(SettingsActivity settings, int key) {
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        Preference preference = fragment.findPreference(settings.getString(key));
        ListView list = fragment.getView().findViewById(android.R.id.list);
        // The preference's order is used as its row position, so this only taps the right row
        // while orders match list positions.
        list.performItemClick(null, preference.getOrder(), 0);
        // Casts the newest dialog, so a preference that opens some other kind of dialog fails here
        // with a ClassCastException.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void choose(SettingsActivity settings, int key, int entry) {
        AlertDialog dialog = tap(settings, key);
        // Entry is both position and id: 1 picks the second option of the list.
        dialog.getListView().performItemClick(null, entry, entry);
        // The entry's click posts the dismiss that saves the value to the dialog's window, which
        // is not attached here: close it as that post would.
        dialog.dismiss();
        // Idling the main looper runs what the dismiss queued, so the new value is in place before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unitsChosenInSettingsAreUsedByANewRecipe() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingsActivity settings = openFromMenu(main);
        // Entry 1 of the units list and entry 1 of the temperature list must come out as
        // UnitSystem.USA and TempUnit.F below.
        choose(settings, R.string.PREF_UNITS, 1);
        choose(settings, R.string.PREF_TEMP, 1);
        AlertDialog batch = tap(settings, R.string.PREF_BATCH_VOL);
        EditTextPreference batchVolume = (EditTextPreference) ((PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(android.R.id.content)).findPreference(settings.getString(R.string.PREF_BATCH_VOL));
        // The text goes into the preference's own EditText, which the positive button then
        // commits.
        batchVolume.getEditText().setText("6");
        batch.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(UnitSystem.USA, MyApp.unitSystem);
        assertEquals(TempUnit.F, MyApp.tempUnit);
        // A recipe created after the changes must take both the unit system and the typed 6 as its
        // volume. The zero delta demands exactly 6.0.
        Recipe recipe = new Recipe(main, 0, "");
        assertEquals(UnitSystem.USA, recipe.data.unit);
        assertEquals(6.0, recipe.data.bathVol, 0);
    }

    @Test
    public void darkThemeChosenInSettingsIsKeptByTheMainScreen() throws Exception {
        forgetOpenActivities();
        SettingsActivity settings = openFromMenu(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Entry 2 of the theme list must map to Theme.DARK and switch AppCompat's default night
        // mode to MODE_NIGHT_YES.
        choose(settings, R.string.PREF_THEME, 2);
        assertEquals(Theme.DARK, MyApp.themeMode);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Masking uiMode with UI_MODE_NIGHT_MASK keeps only the night bits, which must read
        // UI_MODE_NIGHT_YES in an activity created after the choice.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, main.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
    }
}
