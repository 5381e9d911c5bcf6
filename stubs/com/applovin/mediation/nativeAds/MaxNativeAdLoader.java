/* Stand-in for the AppLovin MAX SDK, which cannot be had here: called members only. */
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.StandInNetwork;

/**
 * Loads a native ad of one unit into a view; the listener hears of it later.
 */
public class MaxNativeAdLoader {

    private final String adUnitId;
    private final Context context;
    private MaxNativeAdListener listener;
    private boolean destroyed;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
        this.context = context;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(MaxNativeAdView view) {
        StandInNetwork.load(context, adUnitId, ad -> {
            if (destroyed) return;
            view.render("Sponsored", "A native ad of " + adUnitId, "Open");
            listener.onNativeAdLoaded(view, ad);
        }, (id, error) -> {
            if (!destroyed) listener.onNativeAdLoadFailed(id, error);
        });
    }

    /** A destroyed loader tells its listener nothing more. */
    public void destroy() {
        destroyed = true;
    }

    /**
     * Only logs in this stub; in the MAX SDK it frees the native ad's resources.
     */
    public void destroy(MaxAd ad) {
        Log.d("MaxNativeAdLoader", "destroyed " + ad.getAdUnitId());
    }
}
