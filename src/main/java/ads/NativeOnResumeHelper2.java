/*
 * Drives one native full-screen ad view from the activity layout. LoadAllInterstititalsOnStart
 * looks the view up on first use, attaches a listener that forwards loaded, closed and opened
 * events to the caller's InterstitialHelperInterface, and requests an ad. CallInterstitial shows
 * the ad when the view reports one loaded; otherwise it starts a fresh load, and it returns
 * whether it showed. Load failures are only logged and clear isLoading. The activity is held
 * strongly in a public field.
 */
package ads;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.R;

public class NativeOnResumeHelper2 {

    public Activity activityInstance;
    /**
     * Must be set before the view reports loaded, closed or opened, because those relays call it
     * without a null check.
     */
    InterstitialHelperInterface interstitialHelperInterface;
    AdMobNativeOnResume2 adMobNativeOnResume2;
    /**
     * True from each load request until the view reports loaded or failed; it is public, so it can
     * also be read or written directly.
     */
    public boolean isLoading = false;

    public boolean isLoading() {
        return isLoading;
    }

    public interface InterstitialHelperInterface {
        void InterstitialClosed();

        void InterstitialLoaded();

        void ImageUseInterstitialFinished();

        void OnNativeOpened();
    }

    public NativeOnResumeHelper2(Activity activity) {
        this.activityInstance = activity;
    }

    /**
     * Requires a prior load, because the view field is assigned only in
     * loadNativeFullScreenInterstitial.
     */
    public void closeNativeAdmob() {
        adMobNativeOnResume2.CloseInterstititial();
    }

    public void setInterstitialHelperInterface(InterstitialHelperInterface interstitialHelperInterface) {
        this.interstitialHelperInterface = interstitialHelperInterface;
    }

    public void LoadAllInterstititalsOnStart() {
        loadNativeFullScreenInterstitial();
    }

    /**
     * Returns the result of CustomNativeInterstitialReadyAnPlayed: true when an ad was shown,
     * false when a load was started instead.
     */
    public boolean CallInterstitial(Activity activity, String interstitialId) {
        boolean adShown = false;

        if (CustomNativeInterstitialReadyAnPlayed()) {
            adShown = true;
        }

        return adShown;
    }

    private void loadNativeFullScreenInterstitial() {
        if (activityInstance != null) {
            // The lookup and listener setup happen once; later calls reuse them and only request a
            // new ad.
            if (adMobNativeOnResume2 == null) {
                adMobNativeOnResume2 = activityInstance.findViewById(R.id.native_on_resume2);
                adMobNativeOnResume2.setAdMobNativeFullScreenInterface(new AdMobNativeOnResume2.AdMobNativeFullScreenInterface() {
                    @Override
                    public void onInterstitialFailedToLoad() {
                        isLoading = false;

                        Log.e("!!!!!", "onNativeInterstitialFailedToLoad: ");
                    }

                    @Override
                    public void onInterstitialLoaded() {
                        Log.e("interstitialRewarded123", "native int loaded: ");
                        isLoading = false;
                        interstitialHelperInterface.InterstitialLoaded();
                    }

                    @Override
                    public void onInterstitalShown() {

                    }

                    @Override
                    public void onInterstitialClosed() {
                        interstitialHelperInterface.InterstitialClosed();
                        Log.e("interstitialTest123", "onInterstitialClosed: 123 ");
                    }

                    @Override
                    public void OnNativeOpened() {
                        interstitialHelperInterface.OnNativeOpened();
                    }
                });
            }

            isLoading = true;
            adMobNativeOnResume2.LoadNativeAd(activityInstance, "YOUR_NATIVE_ON_RESUME2_AD_UNIT_ID");
        }
    }

    private boolean CustomNativeInterstitialReadyAnPlayed() {
        if (adMobNativeOnResume2 != null) {
            if (adMobNativeOnResume2.isNativeAdLoaded()) {
                adMobNativeOnResume2.ShowInterstitial();

                return true;
            }
        }

        // Reached when the view is absent or has no loaded ad, so a missed show starts a load for
        // the next attempt.
        loadNativeFullScreenInterstitial();

        return false;
    }

    /**
     * Returns true when a visible ad was closed, so the back press counts as consumed.
     */
    public boolean onBackPressed() {
        if (adMobNativeOnResume2 != null && adMobNativeOnResume2.isVisible()) {
            adMobNativeOnResume2.CloseInterstititial();
            return true;
        }

        return false;
    }
}
