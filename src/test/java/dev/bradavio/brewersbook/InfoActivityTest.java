/*
 * Runs Bill's purchase check twice. The first check goes against the running recipe server, whose
 * answer sets MyApp's purchase fields. The second goes through a Bill built with the billing URL
 * pointed at an unreachable localhost address, and the failure opens InfoActivity with the
 * connection error text. await idles the main looper until each AsyncTask reports FINISHED.
 */
package dev.bradavio.brewersbook;

import static dev.bradavio.brewersbook.CloudSteps.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import dev.bradavio.brewersbook.bill.Bill;

@RunWith(AppTestRunner.class)
public class InfoActivityTest {

    private static final String CHECK = "app=blb&request=3&orderID=GPA.1&scu=full_ver_1&time=0&token=t";

    /** Bill's server check of a purchase: answered unpaid; unreachable, it opens the info page. */
    @Test
    public void anUnreachablePurchaseCheckOpensTheInfoPage() {
        Application app = RuntimeEnvironment.getApplication();
        Bill.ServerRequestTask check = MyApp.bill.new ServerRequestTask(3);
        check.execute(CHECK);
        await(() -> check.getStatus() == AsyncTask.Status.FINISHED);
        // A completed check sets purchaseCheckedOnServer to 1, and the purchase state read back is
        // 100.
        assertEquals(1, MyApp.purchaseCheckedOnServer);
        assertEquals(100, MyApp.purchaseState);

        String url = System.getProperty("core.bill.url");
        // Only the Bill built while the property is changed gets the unreachable URL; restoring
        // the property at once keeps every later Bill on the running server.
        System.setProperty("core.bill.url", "https://localhost:1/");
        Bill offline = new Bill(app);
        System.setProperty("core.bill.url", url);
        Bill.ServerRequestTask failing = offline.new ServerRequestTask(3);
        failing.execute(CHECK);
        await(() -> failing.getStatus() == AsyncTask.Status.FINISHED);

        // The failure starts InfoActivity through the application context, so the intent is read
        // from the application's shadow.
        Intent info = shadowOf(app).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
        InfoActivity page = Robolectric.buildActivity(InfoActivity.class, info).setup().get();
        String text = page.infoText.getText().toString();
        // The page text must begin with the InternetError string, a colon and line break, then
        // AppServerConectionFailed.
        assertTrue(text, text.startsWith(app.getString(R.string.InternetError) + ":\n" + app.getString(R.string.AppServerConectionFailed)));
        // The failed check leaves purchaseState at the value the first check set.
        assertEquals(100, MyApp.purchaseState);
    }
}
