/*
 * Reacts to a finished Play services task by refreshing the registration activity's account view,
 * then updating the app's purchase state. The task's result is never read, so both steps run
 * whether the task succeeded or failed.
 */
package app.brewing;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.RegistrationActivity;

public class RegistrationCompleteListener implements OnCompleteListener<Void> {
    public final RegistrationActivity activity;

    public RegistrationCompleteListener(RegistrationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<Void> task) {
        activity.refreshAccountView();
        MyApp.updatePurchaseState();
    }
}
