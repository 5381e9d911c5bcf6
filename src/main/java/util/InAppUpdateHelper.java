/*
 * Wraps the Play Core in-app update manager for one Activity, checking for an update, starting an
 * immediate or a flexible flow, and reporting outcomes through the Callback. The constructor
 * creates the manager from the application context and registers a listener that reports a
 * finished flexible download; dispose unregisters it. The Activity is held weakly, and starting a
 * flow after it is gone reports an error instead. onResume re-checks the install status so a
 * download finished while away is still reported, after which completeFlexibleUpdate installs it.
 */
package util;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.lang.ref.WeakReference;

public final class InAppUpdateHelper {

    private static final String TAG = "InAppUpdateUnity";
    /**
     * Passed to startUpdateFlowForResult; handleActivityResult ignores results carrying any other
     * code.
     */
    public static final int REQ_CODE_UPDATE = 9007;

    public interface Callback {
        void onNoUpdate();
        void onFlexibleDownloaded();
        void onError(Throwable t);
    }

    /**
     * A weak reference lets the Activity be collected while the helper or manager callbacks still
     * exist.
     */
    private final WeakReference<Activity> activityRef;
    private final Callback callback;
    private AppUpdateManager appUpdateManager;

    public InAppUpdateHelper(Activity activity, Callback callback) {
        this.activityRef = new WeakReference<>(activity);
        this.callback = callback;

        // The application context keeps the manager from holding the Activity; the listener is
        // registered here, so each instance needs a matching dispose call.
        appUpdateManager = AppUpdateManagerFactory.create(activity.getApplicationContext());
        appUpdateManager.registerListener(stateListener);
    }

    /**
     * Instance field initializers run before the constructor body, so this listener already exists
     * when the constructor registers it.
     */
    private final InstallStateUpdatedListener stateListener = new InstallStateUpdatedListener() {
        @Override
        public void onStateUpdate(InstallState state) {
            // Only DOWNLOADED is reported; other statuses, including failed or canceled installs,
            // pass silently.
            if (state.installStatus() == InstallStatus.DOWNLOADED) {
                if (callback != null) callback.onFlexibleDownloaded();
            }
        }
    };

    // ✅ Mandatory (Immediate)
    public void checkAndStartImmediate() {
        appUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(info -> {
                    // Requires both an available update and permission for the immediate type;
                    // otherwise the caller gets onNoUpdate.
                    if (isImmediateAllowed(info)) {
                        startFlow(info, AppUpdateType.IMMEDIATE);
                    } else {
                        safeNoUpdate();
                    }
                })
                .addOnFailureListener(this::safeError);
    }

    // ✅ Optional (Flexible)
    public void checkAndStartFlexible() {
        appUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(info -> {
                    // When a flexible flow cannot start, the else branch still reports a download
                    // that already finished, or onNoUpdate.
                    if (isFlexibleAllowed(info)) {
                        startFlow(info, AppUpdateType.FLEXIBLE);
                    } else {
                        // Could already be downloaded
                        maybeCompleteIfAlreadyDownloaded(info);
                    }
                })
                .addOnFailureListener(this::safeError);
    }

    // Call this from Unity/Activity onResume()
    public void onResume() {
        // The manager is set in the constructor, so this guard only matters if that field is later
        // cleared.
        if (appUpdateManager == null) return;

        appUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(this::maybeCompleteIfAlreadyDownloaded)
                .addOnFailureListener(this::safeError);
    }

    // Call this in onDestroy (or when switching Activities)
    public void dispose() {
        if (appUpdateManager != null) {
            // Any error while unregistering is ignored, so disposing cannot throw.
            try { appUpdateManager.unregisterListener(stateListener); } catch (Throwable ignored) {}
        }
    }

    // Forward Activity.onActivityResult here
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results here are only logged; a canceled or failed flow does not reach the Callback.
        if (requestCode != REQ_CODE_UPDATE) return;

        if (resultCode != Activity.RESULT_OK) {
            // Not OK means canceled/failed
            Log.w(TAG, "Update canceled/failed: " + resultCode);
        } else {
            Log.d(TAG, "Update flow accepted");
        }
    }

    public void completeFlexibleUpdate() {
        if (appUpdateManager == null) return;
        // Asks Play to install the downloaded update; only failures are reported back.
        appUpdateManager.completeUpdate()
                .addOnFailureListener(this::safeError);
    }

    // -------- helpers --------

    private boolean isImmediateAllowed(AppUpdateInfo info) {
        return info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE);
    }

    private boolean isFlexibleAllowed(AppUpdateInfo info) {
        return info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE);
    }

    private void maybeCompleteIfAlreadyDownloaded(AppUpdateInfo info) {
        // Anything other than DOWNLOADED, including a download still in progress, is reported as
        // onNoUpdate.
        if (info.installStatus() == InstallStatus.DOWNLOADED) {
            if (callback != null) callback.onFlexibleDownloaded();
        } else {
            safeNoUpdate();
        }
    }

    private void startFlow(AppUpdateInfo info, @AppUpdateType int type) {
        Activity activity = activityRef.get();
        // The Activity may have been collected by the time the async update info arrives.
        if (activity == null) {
            safeError(new IllegalStateException("Activity is null"));
            return;
        }

        try {
            // The user's choice comes back through onActivityResult with REQ_CODE_UPDATE, which
            // should be forwarded to handleActivityResult.
            appUpdateManager.startUpdateFlowForResult(info, type, activity, REQ_CODE_UPDATE);
        } catch (Exception e) {
            safeError(e);
        }
    }

    private void safeNoUpdate() {
        if (callback != null) callback.onNoUpdate();
    }

    private void safeError(Throwable t) {
        // The error is logged even when no callback was supplied.
        Log.e(TAG, "In-app update error", t);
        if (callback != null) callback.onError(t);
    }
}
