/* Stand-in for the AppLovin MAX SDK, which cannot be had here: called members only. */
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.StandInNetwork;

/**
 * An interstitial or rewarded unit: a shown ad is displayed, pays its revenue, and closes after
 * it has played.
 */
abstract class FullscreenAd {

    static final long PLAY_MILLIS = 5000L;

    private final String adUnitId;
    private final Context context;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd readyAd;

    FullscreenAd(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
        this.context = context;
    }

    void setAdListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        StandInNetwork.load(context, adUnitId, ad -> {
            readyAd = ad;
            listener.onAdLoaded(ad);
        }, (id, error) -> listener.onAdLoadFailed(id, error));
    }

    public boolean isReady() {
        return readyAd != null;
    }

    public void showAd() {
        MaxAd ad = readyAd;
        if (ad == null) return;
        readyAd = null;
        StandInNetwork.post(() -> {
            listener.onAdDisplayed(ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        }, 0);
        StandInNetwork.post(() -> {
            played(ad);
            listener.onAdHidden(ad);
        }, PLAY_MILLIS);
    }

    /** Called when the ad has played to its end, before it closes. */
    void played(MaxAd ad) {
    }
}
