/*
 * Callback interface whose single method receives a boolean value.
 */
package app.brewing;

public interface BooleanListener {
    void onToggle(boolean value);
}
