package app.ui.home;

import b.m.n;
import b.m.t;

/**
 * Holds the text shown by the home screen, set once when the model is built.
 */
public class HomeViewModel extends t {

    public n<String> text;

    public HomeViewModel() {
        text = new n<>();
        text.h("This is home fragment");
    }
}
