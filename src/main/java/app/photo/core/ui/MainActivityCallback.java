package app.photo.core.ui;

import com.belvirio.photosquare.activity.MainActivity;
import com.google.android.play.core.appupdate.AppUpdateManager;

import app.photo.core.util.Constants;

/** Takes the update manager that the update check made and starts the check on the main screen. */
public class MainActivityCallback {
    private final MainActivity activity;

    public MainActivityCallback(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * The manager is stored on the activity before the listener is registered and the check
     * starts, so both find it set.
     */
    public void onUpdateManager(AppUpdateManager manager) {
        activity.appUpdateManager = manager;
        manager.registerListener(activity);
        activity.listen_for_update(Constants.immediateUpdate);
    }
}
