/*
 * A single static call that closes the app from whichever activity the caller is on.
 */
package dev.bradavio.brewersbook;

import android.app.Activity;

/**
 * Ends the app by finishing every activity of its task. The process and the JVM keep running, so
 * the activities' own onStop handlers (MainActivity closes the database there) still run.
 */
public class ExitHelper {

    public static void exit(Activity activity) {
        activity.finishAffinity();
    }
}
