package app.brewing;

/**
 * Callback reporting progress for one file, with its total and percent.
 */
public interface ProgressListener {
    void onProgress(long total, String fileName, int progressPercents);
}
