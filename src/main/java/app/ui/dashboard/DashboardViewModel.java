package app.ui.dashboard;

import b.m.n;
import b.m.t;

/**
 * Holds the text shown by the dashboard screen, set once when the model is built.
 */
public class DashboardViewModel extends t {

    public n<String> text;

    public DashboardViewModel() {
        text = new n<>();
        text.h("This is dashboard fragment");
    }
}
