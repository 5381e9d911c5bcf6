/* Stand-in for Google Mobile Ads, which cannot be had here: only what the native full-screen views use. */
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.AdListener;

public class NativeAd {

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }

    private final String headline;
    private final String body;
    private final String callToAction;
    private final AdListener adListener;
    private boolean destroyed;

    public NativeAd(String headline, String body, String callToAction, AdListener adListener) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.adListener = adListener;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public void destroy() {
        destroyed = true;
    }

    /** A click on the ad's view, told to the loader's listener while the ad lives. */
    void click() {
        if (!destroyed) adListener.onAdClicked();
    }
}
