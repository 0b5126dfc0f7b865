/*
 * Hosts a preference fragment on the activity's content view and keeps the app's cached settings
 * in step with the preferences file. The fragment listens only while it is resumed, reloads the
 * settings on each change, and applies the theme again when the theme key is the one that changed.
 */
package dev.bradavio.brewersbook;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The settings screen: the preferences of res/xml/settings.xml over the default preferences file
 * (MyApp.defaultPrefs). Every change reloads MyApp's settings, so the other screens follow it.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings_title);
        // A recreated activity (e.g. after a theme change) gets its fragment back from the manager.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }

    public static class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.settings);
        }

        @Override
        public void onResume() {
            super.onResume();
            // Listening only between onResume and onPause keeps the fragment from reacting while
            // it is not shown, and onPause removes the registration before the fragment can go
            // away.
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.onPause();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Every key reloads all settings, whatever changed; only the theme key also applies
            // MyApp.themeMode, and it does so after the reload.
            MyApp.loadSettings(MyApp.appContext);
            if (getString(R.string.PREF_THEME).equals(key)) {
                MyApp.applyTheme(MyApp.themeMode);
            }
        }
    }
}
