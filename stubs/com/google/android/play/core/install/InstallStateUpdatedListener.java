/* Stand-in for Play in-app updates, which cannot be had here: called members only. */
package com.google.android.play.core.install;

public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}
