/*
 * Stand-in for the Play Store's in-app update service, which is not served here. It answers that
 * no update is available; only a test's own call (setUpdate, pushState) may offer an update or
 * report an install state to the registered listeners.
 */
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class AppUpdateManager {
    private final List<InstallStateUpdatedListener> listeners = new ArrayList<>();
    private AppUpdateInfo info = new AppUpdateInfo(UpdateAvailability.UPDATE_NOT_AVAILABLE, InstallStatus.UNKNOWN);
    /** The update type and request code of the last flow asked for; -1 while none was. */
    public int startedUpdateType = -1;
    public int startedRequestCode = -1;

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return new Task<>(info);
    }

    public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int updateType, Activity activity,
                                            int requestCode) throws IntentSender.SendIntentException {
        // Only records the request and returns true; no update screen opens, unlike the real
        // service.
        startedUpdateType = updateType;
        startedRequestCode = requestCode;
        return true;
    }

    public void completeUpdate() {
        if (info.installStatus() == InstallStatus.DOWNLOADED) {
            info = new AppUpdateInfo(UpdateAvailability.UPDATE_NOT_AVAILABLE, InstallStatus.INSTALLED);
            pushState(InstallStatus.INSTALLED);
        }
    }

    public void registerListener(InstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(InstallStateUpdatedListener listener) {
        listeners.remove(listener);
    }

    /** For tests: the update that the next getAppUpdateInfo reports. */
    public void setUpdate(AppUpdateInfo update) {
        info = update;
    }

    /** For tests: reports an install state to every registered listener. */
    public void pushState(int installStatus) {
        for (InstallStateUpdatedListener listener : new ArrayList<>(listeners)) {
            listener.onStateUpdate(new InstallState(installStatus));
        }
    }
}
