/* Stand-in for the Singular SDK, which is not served here: called members only; it logs each event it is given. */
package com.singular.sdk;

import android.util.Log;

import org.json.JSONObject;

public class Singular {

    private static final String TAG = "Singular";

    public static void adRevenue(SingularAdData data) {
        Log.i(TAG, "adRevenue " + data);
    }

    public static void eventJSON(String name, JSONObject args) {
        Log.i(TAG, "event " + name + " " + args);
    }

    public static void revenue(String currency, double amount) {
        Log.i(TAG, "revenue " + amount + " " + currency);
    }
}
