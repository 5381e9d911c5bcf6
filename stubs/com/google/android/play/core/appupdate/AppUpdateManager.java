/* Stand-in for Play in-app updates, which cannot be had here: called members only. */
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The store answers "no update" unless a test's own call to offerUpdate offers one. A started
 * flow opens the store's update screen for a result; a flexible one then downloads and tells the
 * registered listeners; completing it installs the update.
 */
public class AppUpdateManager {

    static final long DOWNLOAD_MILLIS = 2000L;

    /** The device's store: the update on offer, with the types it may be installed by. */
    private static Set<Integer> offeredTypes = Collections.emptySet();
    private static int installStatus = InstallStatus.UNKNOWN;

    private final List<InstallStateUpdatedListener> listeners = new ArrayList<>();

    AppUpdateManager() {
    }

    /** For a test's own call only: an update is offered for these types; none offers no update. */
    public static void offerUpdate(int... allowedTypes) {
        Set<Integer> types = new HashSet<>();
        for (int type : allowedTypes) types.add(type);
        offeredTypes = types;
        installStatus = InstallStatus.UNKNOWN;
    }

    public void registerListener(InstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(InstallStateUpdatedListener listener) {
        listeners.remove(listener);
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        boolean available = !offeredTypes.isEmpty() && installStatus != InstallStatus.DOWNLOADED;
        return Tasks.forResult(new AppUpdateInfo(
                available ? UpdateAvailability.UPDATE_AVAILABLE : UpdateAvailability.UPDATE_NOT_AVAILABLE,
                available ? offeredTypes : Collections.emptySet(), installStatus));
    }

    public boolean startUpdateFlowForResult(AppUpdateInfo info, int appUpdateType, Activity activity, int requestCode) {
        if (!info.isUpdateTypeAllowed(appUpdateType)) return false;
        activity.startActivityForResult(new Intent("com.google.android.play.core.UPDATE_FLOW"), requestCode);
        if (appUpdateType == AppUpdateType.FLEXIBLE) {
            // Jumps straight to DOWNLOADED after the delay, unlike Play, which reports pending and
            // downloading states first.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                installStatus = InstallStatus.DOWNLOADED;
                for (InstallStateUpdatedListener listener : new ArrayList<>(listeners)) {
                    listener.onStateUpdate(new InstallState(InstallStatus.DOWNLOADED));
                }
            }, DOWNLOAD_MILLIS);
        }
        return true;
    }

    /**
     * Only withdraws the offer here; Play's completeUpdate installs the downloaded update and
     * restarts the app.
     */
    public Task<Void> completeUpdate() {
        offerUpdate();
        return Tasks.forResult(null);
    }
}
