/*
 * Loads, shows and closes one native full-screen ad view taken from the activity's layout, and
 * passes its events to a single listener. The first load call looks up the view by id and attaches
 * an adapter. The adapter clears isLoading and forwards load, failure, close and open events to
 * the InterstitialHelperInterface given through the setter. Until that first load has run the view
 * field stays null, so showing, closing and back handling do nothing.
 */
package ads;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.unity3d.player.R;

import java.lang.ref.WeakReference;

public class InterstitialHelperNativeAdOnly5 {

    /**
     * A weak reference keeps this helper from holding a closed activity in memory; get() returns
     * null once the activity is gone, which the load path checks.
     */
    private WeakReference<Activity> activityRef;
    /**
     * The adapter reads this field each time an event fires, so a listener set after loading still
     * gets later events; while it is null, events are only logged.
     */
    private InterstitialHelperInterface interstitialCallback;

    //prüft ob einer der Interstitials gerade lädt
    private boolean isLoading = false;

    /**
     * True from the moment an ad is requested until the view reports it loaded or failed; a load
     * skipped for a missing or finishing activity leaves it as it was.
     */
    public boolean isLoading() {
        return isLoading;
    }

    private AdMobNativeFullScreenInterstitial5 adMobInterstitial; //native

    // ======================== Konstruktor ========================


    public InterstitialHelperNativeAdOnly5(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public void setInterstitialHelperInterface(InterstitialHelperInterface callbacks) {
        interstitialCallback = callbacks;
    }

    public void loadAllInterstitialsOnStart() {
        loadNativeInterstitial();
    }

    // Parameter werden nicht genutzt, es wird nur die native Anzeige versucht
    public boolean showInterstitialIfReady(Activity activity, String from) {
        // False before the first load or while the view has no loaded ad, so false means nothing
        // was shown.
        return tryShowNativeInterstitial();
    }

    public void closeNativeAdmob()
    {
        if (adMobInterstitial != null) {
            adMobInterstitial.closeInterstitial();
        }
    }
    // ======================== Native ========================


    private void loadNativeInterstitial() {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            Log.w("AdMobHelper", "Activity is null or finishing. Cannot load interstitial.");
            return;
        }

        // The lookup and adapter setup run once; later calls reuse the same view and adapter and
        // only request a new ad.
        if (adMobInterstitial == null) {
            adMobInterstitial = activity.findViewById(R.id.native_fullscreen_interstitial5);

            adMobInterstitial.setAdInterface(new AdMobNativeFullScreenInterstitial5.AdMobNativeFullScreenInterface() {
                @Override
                public void onInterstitialFailedToLoad(LoadAdError adError) {
                    isLoading = false;
                    Log.e("AdMobHelper", "Ad failed to load. " + adError);
                    if (interstitialCallback != null) {
                        interstitialCallback.OnNativeLoadedFailed(adError);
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
        isLoading = true;

        adMobInterstitial.loadNativeAd(activity, "ca-app-pub-0000000000000000/0000000000");
    }

    private boolean tryShowNativeInterstitial() {
        if (adMobInterstitial != null && adMobInterstitial.isNativeAdLoaded()) {
            adMobInterstitial.showInterstitial();
            return true;
        }
        return false;
    }

    public interface InterstitialHelperInterface {
        void OnNativeLoaded();

        void OnNativeLoadedFailed(LoadAdError loadAdError);

        void InterstitialClosed();

        void OnNativeOpened();

        void ImageUseInterstitialFinished();
    }


    public boolean onBackPressed() {
        // True only when a visible ad was closed here, telling the caller the back press was used;
        // otherwise normal back handling can go on.
        if (adMobInterstitial != null && adMobInterstitial.isVisible()) {
            adMobInterstitial.closeInterstitial();
            return true;
        }
        return false;
    }

}
