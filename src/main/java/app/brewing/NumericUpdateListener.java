package app.brewing;

/**
 * Also receives title and subtitle callbacks from StringChangeListener.
 */
public interface NumericUpdateListener extends StringChangeListener {
    void onValuesUpdated(Integer ... i);
}
