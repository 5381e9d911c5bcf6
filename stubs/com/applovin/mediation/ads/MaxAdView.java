/* Stand-in for the AppLovin MAX SDK, which cannot be had here: called members only. */
package com.applovin.mediation.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.StandInNetwork;

/**
 * A MAX banner view; a load is told to the listener later, and a loaded banner pays its
 * revenue once it is on screen.
 */
public class MaxAdView extends FrameLayout {

    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loadedAd;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /**
     * Loads once here and never refreshes, unlike MAX banners, which refresh on their own by
     * default.
     */
    public void loadAd() {
        StandInNetwork.load(getContext(), adUnitId, ad -> {
            loadedAd = ad;
            listener.onAdLoaded(ad);
        }, (id, error) -> listener.onAdLoadFailed(id, error));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loadedAd != null && revenueListener != null) revenueListener.onAdRevenuePaid(loadedAd);
    }
}
