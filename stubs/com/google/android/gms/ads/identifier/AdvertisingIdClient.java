/* Stand-in for the advertising ID of Google Play services, which cannot be had here: called members only. */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

/**
 * The device's advertising ID: one random ID for the device, ad tracking not limited.
 */
public class AdvertisingIdClient {

    private static final String DEVICE_ID = UUID.randomUUID().toString();

    /**
     * Answers on any thread here; Play services throws when called on the main thread.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        return new Info(DEVICE_ID, false);
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTracking;

        public Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
