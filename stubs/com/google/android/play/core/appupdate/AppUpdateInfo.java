/* Stand-in for the Play Store's in-app update service: what an update check found. */
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {
    private final int updateAvailability;
    private final int installStatus;
    private final int[] allowedTypes;

    /**
     * Play Core's own AppUpdateInfo is not built by apps; this stub lets tests construct one
     * directly.
     */
    public AppUpdateInfo(int updateAvailability, int installStatus, int... allowedTypes) {
        this.updateAvailability = updateAvailability;
        this.installStatus = installStatus;
        this.allowedTypes = allowedTypes;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    public int installStatus() {
        return installStatus;
    }

    public boolean isUpdateTypeAllowed(int type) {
        for (int allowed : allowedTypes) {
            if (allowed == type) {
                return true;
            }
        }
        return false;
    }
}
