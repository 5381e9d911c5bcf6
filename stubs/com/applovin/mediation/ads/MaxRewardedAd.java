/* Stand-in for the AppLovin MAX SDK, which cannot be had here: called members only. */
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

/**
 * A rewarded unit: the user is rewarded when the ad has played.
 */
public class MaxRewardedAd extends FullscreenAd {

    private MaxRewardedAdListener listener;

    private MaxRewardedAd(String adUnitId, Context context) {
        super(adUnitId, context);
    }

    /**
     * New each call here; the MAX SDK shares one instance per ad unit.
     */
    public static MaxRewardedAd getInstance(String adUnitId, Context context) {
        return new MaxRewardedAd(adUnitId, context);
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
        setAdListener(listener);
    }

    @Override
    void played(MaxAd ad) {
        listener.onUserRewarded(ad, new MaxReward() {
        });
    }
}
