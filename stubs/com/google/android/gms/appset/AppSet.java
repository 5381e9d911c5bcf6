/* Stand-in for the App Set ID of Google Play services, which cannot be had here: called members only. */
package com.google.android.gms.appset;

import android.content.Context;

import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * The App Set ID of this device: one random ID shared by the developer's apps on it.
 */
public class AppSet {

    /**
     * Made anew per process; Play services keeps its ID.
     */
    private static final String DEVICE_APP_SET_ID = UUID.randomUUID().toString();

    public static AppSetIdClient getClient(Context context) {
        return () -> Tasks.forResult(new AppSetIdInfo(DEVICE_APP_SET_ID));
    }
}
