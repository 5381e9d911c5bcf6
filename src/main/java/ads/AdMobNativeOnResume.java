/*
 * Fits the native full-screen view to a second listener shape and to capitalized method names.
 * setAdMobNativeFullScreenInterface wraps the caller's listener in the base interface and forwards
 * each callback one to one, except that the LoadAdError is dropped. The capitalized methods call
 * straight into the base load, show and close, so state and rules stay those of the base class.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

/**
 * The native full-screen view as the on-resume helpers call it: a failed load is told without
 * its error.
 */
public class AdMobNativeOnResume extends AdMobNativeFullScreenInterstitial {

    /**
     * This interface has the same simple name as the base one, so the base interface is written
     * out in full below.
     */
    public interface AdMobNativeFullScreenInterface {
        void onInterstitialFailedToLoad();

        void onInterstitialLoaded();

        void onInterstitalShown();

        void onInterstitialClosed();

        void OnNativeOpened();
    }

    public AdMobNativeOnResume(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdMobNativeFullScreenInterface(AdMobNativeFullScreenInterface listener) {
        // This replaces any listener set earlier, because the base view holds only one.
        setAdInterface(new AdMobNativeFullScreenInterstitial.AdMobNativeFullScreenInterface() {
            @Override
            public void onInterstitialFailedToLoad(com.google.android.gms.ads.LoadAdError adError) {
                listener.onInterstitialFailedToLoad();
            }

            @Override
            public void onInterstitialLoaded() {
                listener.onInterstitialLoaded();
            }

            @Override
            public void onInterstitalShown() {
                listener.onInterstitalShown();
            }

            @Override
            public void onInterstitialClosed() {
                listener.onInterstitialClosed();
            }

            @Override
            public void OnNativeOpened() {
                listener.OnNativeOpened();
            }
        });
    }

    public void LoadNativeAd(Activity activity, String adUnitId) {
        loadNativeAd(activity, adUnitId);
    }

    public void ShowInterstitial() {
        showInterstitial();
    }

    public void CloseInterstititial() {
        closeInterstitial();
    }
}
