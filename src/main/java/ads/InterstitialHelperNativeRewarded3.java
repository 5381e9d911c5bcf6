/*
 * Wraps one native full-screen ad view from the activity layout so callers can load it, show it
 * once it is loaded, close it, and hear about its lifecycle. loadAllInterstitialsOnStart looks up
 * the view on first use and attaches a listener that relays load, failure, close and open events
 * to the caller's InterstitialHelperInterface. It then requests an ad. showInterstitialIfReady
 * shows the ad only when the view reports one loaded, and does not start a new load when none is.
 * isLoading stays true from a load request until the view reports success or failure.
 */
package ads;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.unity3d.player.R;

import java.lang.ref.WeakReference;

public class InterstitialHelperNativeRewarded3 {

    /**
     * Held weakly so this helper does not keep the activity alive; loads are skipped once the
     * activity is gone or finishing.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Every relay below checks this for null, so events that arrive before
     * setInterstitialHelperInterface are only logged.
     */
    private InterstitialHelperInterface interstitialCallback;
    private AdMobNativeInterstitialRewarded3 adMobInterstitial;
    /**
     * Set true just before each load request and set back to false in both the loaded and the
     * failed callback.
     */
    private boolean isLoading = false;

    public boolean isLoading() { return isLoading; }

    // Constructor: Accepts an activity reference
    public InterstitialHelperNativeRewarded3(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    // Interface for callback methods
    public interface InterstitialHelperInterface {
        void InterstitialClosed();

        void OnNativeLoaded();

        void OnNativeLoadedFailed(LoadAdError loadAdError);

        void ImageUseInterstitialFinished();

        void OnNativeOpened();
    }

    // Set the interstitial helper interface for callback
    public void setInterstitialHelperInterface(InterstitialHelperInterface callback) {
        this.interstitialCallback = callback;
    }

    // Load native interstitial ad on start
    public void loadAllInterstitialsOnStart() {
        loadNativeInterstitial();
    }

    // Show the native interstitial if it is ready
    public boolean showInterstitialIfReady(Activity activity, String placementId) {
        return tryShowNativeInterstitial();
    }

    /**
     * Does nothing until a load has looked up the view.
     */
    public void closeNativeAdmob()
    {
        if (adMobInterstitial != null) {
            adMobInterstitial.closeInterstitial();
        }
    }

    // Load the native interstitial ad
    private void loadNativeInterstitial() {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            Log.w("AdMobHelper", "Activity is null or finishing. Cannot load interstitial.");
            return;
        }

        // The lookup and listener setup run once; later calls reuse the same view and listener, so
        // they only set isLoading and request a new ad.
        if (adMobInterstitial == null) {
            adMobInterstitial = activity.findViewById(R.id.native_interstitial_rewarded3);
            adMobInterstitial.setAdInterface(new AdMobNativeInterstitialRewarded3.AdMobNativeFullScreenInterface() {
                @Override
                public void onInterstitialFailedToLoad(LoadAdError loadAdError) {
                    isLoading = false;
                    Log.e("AdMobHelper", "Ad failed to load. " + loadAdError);
                    if (interstitialCallback != null) {
                        interstitialCallback.OnNativeLoadedFailed(loadAdError);
                    }
                }

                @Override
                public void onInterstitialLoaded() {
                    isLoading = false;
                    Log.i("AdMobHelper", "Ad loaded successfully.");
                    if (interstitialCallback != null) {
                        interstitialCallback.OnNativeLoaded();
                    }
                }

                @Override
                public void onInterstitalShown() {
                    Log.i("AdMobHelper", "Ad shown.");
                }

                @Override
                public void onInterstitialClosed() {
                    Log.i("AdMobHelper", "Ad closed.");
                    if (interstitialCallback != null) {
                        interstitialCallback.InterstitialClosed();
                    }
                }

                @Override
                public void OnNativeOpened() {
                    if (interstitialCallback != null) {
                        interstitialCallback.OnNativeOpened();
                    }
                }
            });
        }

        // Set before the request so that a result delivered during loadNativeAd still leaves the
        // flag false.
        isLoading = true;
        adMobInterstitial.loadNativeAd(activity, "YOUR_NATIVE_REWARDED3_AD_UNIT_ID");
    }

    // Try to show the native interstitial if it is loaded
    private boolean tryShowNativeInterstitial() {
        // A false result does not trigger a reload; the caller must load again after a show.
        if (adMobInterstitial != null && adMobInterstitial.isNativeAdLoaded()) {
            adMobInterstitial.showInterstitial();
            return true;
        }
        return false;
    }

    // Handle back button press
    public boolean onBackPressed() {
        if (adMobInterstitial != null && adMobInterstitial.isVisible()) {
            adMobInterstitial.closeInterstitial();
            return true;
        }
        return false;
    }
}
