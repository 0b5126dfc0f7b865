package app.brewing;

/**
 * Base of the numeric listeners; implementers must handle title and subtitle.
 */
public interface StringChangeListener {
    public void onTitleChanged(String newTitle);
    public void onSubtitleChanged(String newSubtitle);
}
