/*
 * Callbacks for an EditText after each edit and when it loses focus.
 */
package app.brewing;

import android.widget.EditText;

public interface EditTextListener {
    public void onTextEdited(EditText editText);
    public void onFocusLost(EditText editText);
}
