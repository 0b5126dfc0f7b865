package app.ui.notifications;

import b.m.n;
import b.m.t;

/**
 * Holds the text shown by the notifications screen, set once when the model is built.
 */
public class NotificationsViewModel extends t {

    public n<String> text;

    public NotificationsViewModel() {
        text = new n<>();
        text.h("This is notifications fragment");
    }
}
