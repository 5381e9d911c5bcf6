/* Stand-in for Play in-app updates, which cannot be had here: called members only. */
package com.google.android.play.core.appupdate;

import java.util.Set;

public class AppUpdateInfo {

    private final int updateAvailability;
    private final Set<Integer> allowedTypes;
    private final int installStatus;

    AppUpdateInfo(int updateAvailability, Set<Integer> allowedTypes, int installStatus) {
        this.updateAvailability = updateAvailability;
        this.allowedTypes = allowedTypes;
        this.installStatus = installStatus;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    public boolean isUpdateTypeAllowed(int appUpdateType) {
        return allowedTypes.contains(appUpdateType);
    }

    public int installStatus() {
        return installStatus;
    }
}
