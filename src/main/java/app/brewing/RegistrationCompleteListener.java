package app.brewing;

import c.b.a.a.i.b_2;
import c.b.a.a.i.r;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.RegistrationActivity;

public class RegistrationCompleteListener implements b_2<Void> {
    public final RegistrationActivity activity;

    public RegistrationCompleteListener(RegistrationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(r<Void> task) {
        activity.refreshAccountView();
        MyApp.updateLicenseState();
    }
}
