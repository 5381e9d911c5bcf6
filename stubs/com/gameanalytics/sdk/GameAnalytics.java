/* Stand-in for the GameAnalytics SDK, which is not served here: called members only; it logs each event it is given. */
package com.gameanalytics.sdk;

import android.util.Log;

public class GameAnalytics {

    private static final String TAG = "GameAnalytics";

    public static void addDesignEvent(String eventId) {
        Log.i(TAG, "design " + eventId);
    }

    public static void addAdEvent(GAAdAction action, GAAdType type, String sdkName, String placement, GAAdError error) {
        Log.i(TAG, "ad " + action + " " + type + " " + sdkName + " " + placement + " " + error);
    }
}
