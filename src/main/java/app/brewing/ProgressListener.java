package app.brewing;

/**
 * Callback for a picked date or time: epoch seconds, the localized text and the caller's request
 * code.
 */
public interface ProgressListener {
    void onDateTimeSet(long epochSeconds, String formatted, int requestCode);
}
