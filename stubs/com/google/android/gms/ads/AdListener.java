/* Stand-in for Google Mobile Ads, which cannot be had here: only what the native full-screen views use. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError adError) {
    }

    public void onAdClicked() {
    }
}
