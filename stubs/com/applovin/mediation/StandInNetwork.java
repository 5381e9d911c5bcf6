/* Stand-in for the AppLovin MAX SDK, which cannot be had here: called members only. */
package com.applovin.mediation;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * The ad network behind the stand-in: a load is answered later on the main looper, with an ad,
 * or with the no-network error when the device is offline by then.
 */
public final class StandInNetwork {

    public static final long LOAD_MILLIS = 1000L;
    public static final int NO_NETWORK = -1009;
    /** Revenue of one impression, in USD. */
    public static final double IMPRESSION_REVENUE = 0.002;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private StandInNetwork() {
    }

    public static void load(Context context, String adUnitId, Consumer<MaxAd> loaded, BiConsumer<String, MaxError> failed) {
        MAIN.postDelayed(() -> {
            if (isOnline(context)) {
                loaded.accept(ad(adUnitId));
            } else {
                failed.accept(adUnitId, error(NO_NETWORK));
            }
        }, LOAD_MILLIS);
    }

    public static void post(Runnable step, long delayMillis) {
        MAIN.postDelayed(step, delayMillis);
    }

    private static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private static MaxAd ad(String adUnitId) {
        return new MaxAd() {
            @Override
            public String getAdUnitId() {
                return adUnitId;
            }

            @Override
            public double getRevenue() {
                return IMPRESSION_REVENUE;
            }

            @Override
            public String toString() {
                return "MaxAd(" + adUnitId + ")";
            }
        };
    }

    private static MaxError error(int code) {
        return () -> code;
    }
}
