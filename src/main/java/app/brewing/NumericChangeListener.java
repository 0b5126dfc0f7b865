/*
 * Adds export progress updates to the inherited task failure and completion callbacks.
 */
package app.brewing;

public interface NumericChangeListener extends StringChangeListener {
    void onExportProgress(Integer ... progress);
}
