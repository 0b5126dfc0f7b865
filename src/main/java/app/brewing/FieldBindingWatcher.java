/*
 * Binds an EditText to a public field of a target object by reflection. On each text change while
 * the view has focus, the text is parsed according to the BindingType and stored in the field
 * named fieldName. The constructors register the instance as both text watcher and focus listener.
 * Every handled edit and every loss of focus is then passed to the optional EditTextListener. For
 * DOUBLE bindings with a maxValue, a value above the cap is replaced in the view by the cap.
 * lastText keeps the watcher's own setText call from being processed twice.
 */
package app.brewing;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import app.options.UnitSystem;

import java.lang.reflect.Field;

public class FieldBindingWatcher implements TextWatcher, View.OnFocusChangeListener {
    public final EditText editText;
    public final FieldBindingWatcher.BindingType type;
    public EditTextListener listener;
    public Object target;
    public String fieldName;
    /**
     * Optional cap for DOUBLE bindings only; it stays null, meaning no cap, when the first
     * constructor is used.
     */
    public Double maxValue;

    /**
     * Text last accepted by a capped DOUBLE binding; each edit is compared with it so the re-entry
     * caused by setText below is skipped.
     */
    public String lastText = "";

    public FieldBindingWatcher(EditText editText, BindingType type, Object target, String fieldName, EditTextListener listener) {
        this.editText = editText;
        this.target = target;
        this.type = type;
        this.fieldName = fieldName;
        this.listener = listener;
        editText.addTextChangedListener(this);
        editText.setOnFocusChangeListener(this::onFocusChange);
    }

    public FieldBindingWatcher(EditText editText, BindingType type, Object target, String fieldName, EditTextListener listener, double maxValue) {
        this.editText = editText;
        this.target = target;
        this.type = type;
        this.fieldName = fieldName;
        this.listener = listener;
        editText.addTextChangedListener(this);
        editText.setOnFocusChangeListener(this::onFocusChange);
        this.maxValue = maxValue;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void afterTextChanged(Editable editable) {
        Field field;
        if (target != null) {
            // Edits made while the view is unfocused leave the target untouched and skip the
            // listener as well.
            if (!editText.isFocused())
                return;
            String newText = editable.toString();
            if (type == BindingType.DOUBLE) {
                if (maxValue != null) {
                    if (!editable.toString().equals(lastText)) {
                        lastText = editable.toString();
                        try {
                            double newValue = Double.valueOf(editable.toString());
                            // With maxValue 10, typing 12.5 writes toOneDecimalString(10) back
                            // into the view; text that does not parse, such as ".", stays as
                            // typed.
                            if (newValue > maxValue) {
                                lastText = UnitSystem.toOneDecimalString(maxValue);
                                editText.setText(lastText);
                            }
                        } catch (Throwable e) {
                        }
                        // Keeps the cursor at the end of the accepted text.
                        editText.setSelection(lastText.length());
                    }
                    // Capped bindings parse the accepted text, so the field receives the cap
                    // rather than the over-limit entry.
                    newText = lastText;
                }
                // Empty or unparsable text stores 0.0 instead of keeping the previous value.
                double value = 0;
                try {
                    value = Double.valueOf(newText.toString());
                } catch (Throwable e) {
                }
                field = null;
                try {
                    // getField finds only public fields, inherited ones included; a missing name
                    // is logged and the write is skipped.
                    field = target.getClass().getField(fieldName);
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
                if (field != null) {
                    try {
                        field.set(target, Double.valueOf(value));
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
            // INT parses the raw text and ignores maxValue; input such as "1.5", or a number
            // beyond the int range, stores 0.
            if (type == BindingType.INT) {
                int value = 0;
                try {
                    value = Integer.valueOf(editable.toString());
                } catch (Throwable e) {
                }
                field = null;
                try {
                    field = target.getClass().getField(fieldName);
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
                try {
                    field.set(target, Integer.valueOf(value));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            if (type == BindingType.STRING) {
                // STRING stores the text unchanged, including empty text.
                String value = editable.toString();
                field = null;
                try {
                    field = target.getClass().getField(fieldName);
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
                try {
                    field.set(target, String.valueOf(value));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs for every edit when target is null, and after the binding otherwise.
        if (listener != null) listener.onTextEdited(editText);
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onFocusChange(View view, boolean focus) {
        // Gaining focus is ignored; only losing it notifies the listener.
        if (focus == false) {
            if(listener != null)
                listener.onFocusLost(editText);
        }
    }

    public static enum BindingType {
        STRING,
        DOUBLE,
        INT;

        private BindingType() {
        }
    }

}
