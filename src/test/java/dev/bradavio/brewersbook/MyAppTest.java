/*
 * Checks what MyApp leaves behind when it starts; AppTestRunner builds a fresh Application before
 * each test, so onCreate has already run. The first test reads the encrypted preferences and the
 * app id. It then checks the imported databases, the notification channels and the scheduled job,
 * and opens MainActivity's tabs. The second test runs onCreate a second time and checks that the
 * id and the row counts stay unchanged.
 */
package dev.bradavio.brewersbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class MyAppTest {

    private static long count(SQLiteDatabase db, String table) {
        // The table name is joined into the SQL as given; COUNT(*) always yields one row, so
        // moveToFirst succeeds, and the try closes the cursor.
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    @Test
    public void firstStartSetsUpTheAppAndOpensTheMainScreen() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(MyApp.hasEncryptedPreferences());
        // The app id must be exactly 32 digits or uppercase letters.
        assertTrue(MyApp.crashlogin.matches("[0-9A-Z]{32}"));
        assertTrue(count(MyApp.purchaseHelper.db, "water_style") > 0);
        assertTrue(count(MyApp.styleDatabase.db, "style") > 0);
        // Exactly one recipe row exists after the first start.
        assertEquals(1, count(MyApp.purchaseHelper.db, "recipe"));
        assertNotNull(MyApp.unitSystem);
        assertNotNull(MyApp.tempUnit);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Two notification channels, and a periodic job with id 1 whose interval is 42000000 ms.
        assertEquals(2, nm.getNotificationChannels().size());
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(1);
        assertEquals(42000000L, job.getIntervalMillis());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        tabs.getTabAt(1).select();
        assertEquals(View.VISIBLE, main.todoGroup.getVisibility());
        assertEquals(View.GONE, main.pantryGroup.getVisibility());
    }

    @Test
    public void nextStartKeepsTheAppIdAndImportsNothingAgain() {
        String appId = MyApp.crashlogin;
        long styles = count(MyApp.styleDatabase.db, "style");
        ((MyApp) RuntimeEnvironment.getApplication()).onCreate();
        assertEquals(appId, MyApp.crashlogin);
        assertEquals(1, count(MyApp.purchaseHelper.db, "recipe"));
        assertEquals(styles, count(MyApp.styleDatabase.db, "style"));
    }
}
