package app.brewing;

/**
 * Also receives the task's failure and end from StringChangeListener.
 */
public interface NumericUpdateListener extends StringChangeListener {
    void onImportProgress(Integer ... progress);
}
