/*
 * Boots the app under Robolectric, opens one activity, draws its window into a PNG and prints the
 * texts a user would see, so a screen can be inspected without a device. start takes the activity
 * class from a system property and drives it through setup. It drains the main looper, lays the
 * decor view out at a fixed size, draws it and writes the file. printTexts then walks the same
 * view tree depth first, in child order.
 */
package dev.bradavio.brewersbook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (not a test): boots MyApp, opens MainActivity or the activity named by the system
 * property start.activity, saves the screen as target/screen.png and prints its visible texts.
 * Run: mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // The property must hold a fully qualified class name; an unknown name makes Class.forName
        // throw ClassNotFoundException, and the cast to an Activity class is not checked here.
        String name = System.getProperty("start.activity", MainActivity.class.getName());
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(cls).setup().get();
        // Runs the work the activity posted during setup, so the drawn screen and printed texts
        // include what that work changed.
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        // Falls back to 1080 by 1920 when the window has not been laid out yet and reports a size
        // of zero; measuring EXACTLY at that size and laying out from 0,0 gives every view the
        // bounds draw needs.
        int w = root.getWidth() > 0 ? root.getWidth() : 1080, h = root.getHeight() > 0 ? root.getHeight() : 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        // Creates target when it is missing; the path is relative to the working directory the run
        // starts in.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + name + ", screen saved to " + png.getAbsolutePath());
        System.out.println("Title: " + activity.getTitle());
        printTexts(root);
    }

    /** Prints the texts of the shown TextViews (buttons, edit texts) and tab labels, in view order. */
    private static void printTexts(View view) {
        // A view that is not shown hides its whole subtree, so the walk stops here without
        // visiting the children.
        if (!view.isShown()) return;
        // Tab labels are read from the TabLayout's tabs, and the method returns without
        // descending, so the tab views' own texts are not printed a second time.
        if (view instanceof TabLayout) {
            TabLayout tabs = (TabLayout) view;
            for (int i = 0; i < tabs.getTabCount(); i++) {
                System.out.println("Tab: " + tabs.getTabAt(i).getText() + (tabs.getTabAt(i).isSelected() ? " (selected)" : ""));
            }
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // An empty text falls back to the hint, so blank input fields still print their
            // prompt; nothing is printed when both are empty or the hint is null.
            CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (text != null && text.length() > 0) {
                System.out.println(view.getClass().getSimpleName() + ": " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
