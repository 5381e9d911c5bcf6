/*
 * Wires every ad, cross promotion, store and update component to this activity in onCreate and
 * then serves as their one listener. It drives its own LifecycleRegistry, so components that
 * observe a lifecycle see each state change. It forwards resume, activity results and destroy to
 * the update helper and the AppLovin manager. The back key passes through each native ad helper in
 * turn before the exit panel may take it. Every listener method goes through toGame, and the tests
 * read those log lines as the calls the game received.
 */
package com.unity3d.player;

import ads.IAds;
import ads.InterstitialHelperNativeAdOnly3;
import ads.InterstitialHelperNativeAdOnly4;
import ads.InterstitialHelperNativeAdOnly5;
import ads.InterstitialHelperNativeAdOnly6;
import ads.InterstitialHelperNativeRewarded;
import ads.InterstitialHelperNativeRewarded2;
import ads.InterstitialHelperNativeRewarded3;
import ads.InterstitialHelperNativeRewarded4;
import ads.NativeOnResumeHelper;
import ads.NativeOnResumeHelper2;
import ads.NativeOnResumeHelper3;
import ads.applovinmax.AppLovinAdManager;
import ads.applovinmax.AppLovinMaxInterface;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.google.android.gms.ads.LoadAdError;

import lanvitec.LanviTecManager;
import selling.ISelling;
import selling.SellingManager;
import util.InAppUpdateHelper;

/**
 * Stands where the game's activity stands: it shows the game's screen, sets the ad, cross
 * promotion, selling and update parts going, and is their listener. Each callback writes one
 * log line (tag "UnityHost") where the game would receive the call.
 */
public class MainActivity extends Activity implements LifecycleOwner, IAds, AppLovinMaxInterface, ISelling,
        InterstitialHelperNativeAdOnly3.InterstitialHelperInterface,
        InterstitialHelperNativeAdOnly4.InterstitialHelperInterface,
        InterstitialHelperNativeAdOnly5.InterstitialHelperInterface,
        InterstitialHelperNativeAdOnly6.InterstitialHelperInterface,
        InterstitialHelperNativeRewarded.InterstitialHelperInterface,
        InterstitialHelperNativeRewarded2.InterstitialHelperInterface,
        InterstitialHelperNativeRewarded3.InterstitialHelperInterface,
        InterstitialHelperNativeRewarded4.InterstitialHelperInterface,
        NativeOnResumeHelper.InterstitialHelperInterface,
        NativeOnResumeHelper2.InterstitialHelperInterface,
        NativeOnResumeHelper3.InterstitialHelperInterface,
        InAppUpdateHelper.Callback {

    public static final String HOST_TAG = "UnityHost";

    /**
     * A plain Activity has no lifecycle object of its own, so this registry is moved by hand in
     * each callback below and handed out by getLifecycle.
     */
    private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    /**
     * Public so the tests can show and close each ad directly on the activity.
     */
    public InterstitialHelperNativeAdOnly3 nativeInterstitial3;
    public InterstitialHelperNativeAdOnly4 nativeInterstitial4;
    public InterstitialHelperNativeAdOnly5 nativeInterstitial5;
    public InterstitialHelperNativeAdOnly6 nativeInterstitial6;
    public InterstitialHelperNativeRewarded nativeRewarded;
    public InterstitialHelperNativeRewarded2 nativeRewarded2;
    public InterstitialHelperNativeRewarded3 nativeRewarded3;
    public InterstitialHelperNativeRewarded4 nativeRewarded4;
    public NativeOnResumeHelper nativeOnResume;
    public NativeOnResumeHelper2 nativeOnResume2;
    public NativeOnResumeHelper3 nativeOnResume3;
    public InAppUpdateHelper inAppUpdateHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes first so that every view the components below look up, such as the
        // native ad layers and cross_promo_exit, already exists.
        setContentView(R.layout.activity_main);
        // Start-up events are sent after super and the layout; onStart and onResume keep the same
        // order of super first, then event.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);

        LanviTecManager.getInstance().createLanviTec(this, this);

        // Create must come before either load call; the tests see interstitials and banners loaded
        // at once and rewarded ads asked for from three seconds on.
        AppLovinAdManager ads = AppLovinAdManager.getInstance();
        ads.createAppLovinAds(this, this);
        ads.loadInterstitialOnStart();
        ads.loadRestAds();

        SellingManager.getInstance().initSelling(this, this);

        // Each helper gets its listener before its first load, so a load answer never arrives
        // before the activity is listening.
        nativeInterstitial3 = new InterstitialHelperNativeAdOnly3(this);
        nativeInterstitial3.setInterstitialHelperInterface(this);
        nativeInterstitial3.loadAllInterstitialsOnStart();
        nativeInterstitial4 = new InterstitialHelperNativeAdOnly4(this);
        nativeInterstitial4.setInterstitialHelperInterface(this);
        nativeInterstitial4.loadAllInterstitialsOnStart();
        nativeInterstitial5 = new InterstitialHelperNativeAdOnly5(this);
        nativeInterstitial5.setInterstitialHelperInterface(this);
        nativeInterstitial5.loadAllInterstitialsOnStart();
        nativeInterstitial6 = new InterstitialHelperNativeAdOnly6(this);
        nativeInterstitial6.setInterstitialHelperInterface(this);
        nativeInterstitial6.loadAllInterstitialsOnStart();

        nativeRewarded = new InterstitialHelperNativeRewarded(this);
        nativeRewarded.setInterstitialHelperInterface(this);
        nativeRewarded.loadAllInterstitialsOnStart();
        nativeRewarded2 = new InterstitialHelperNativeRewarded2(this);
        nativeRewarded2.setInterstitialHelperInterface(this);
        nativeRewarded2.loadAllInterstitialsOnStart();
        nativeRewarded3 = new InterstitialHelperNativeRewarded3(this);
        nativeRewarded3.setInterstitialHelperInterface(this);
        nativeRewarded3.loadAllInterstitialsOnStart();
        nativeRewarded4 = new InterstitialHelperNativeRewarded4(this);
        nativeRewarded4.setInterstitialHelperInterface(this);
        nativeRewarded4.loadAllInterstitialsOnStart();

        nativeOnResume = new NativeOnResumeHelper(this);
        nativeOnResume.setInterstitialHelperInterface(this);
        // The on-resume helpers spell their start-up load differently; the tests show it is what
        // makes CallInterstitial succeed after the first second.
        nativeOnResume.LoadAllInterstititalsOnStart();
        nativeOnResume2 = new NativeOnResumeHelper2(this);
        nativeOnResume2.setInterstitialHelperInterface(this);
        nativeOnResume2.LoadAllInterstititalsOnStart();
        nativeOnResume3 = new NativeOnResumeHelper3(this);
        nativeOnResume3.setInterstitialHelperInterface(this);
        nativeOnResume3.LoadAllInterstititalsOnStart();

        inAppUpdateHelper = new InAppUpdateHelper(this, this);
        // Update results come back through the Callback methods at the end of this class.
        inAppUpdateHelper.checkAndStartImmediate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        // inAppUpdateHelper is created in onCreate, which always runs before onResume, so it is
        // non-null here.
        inAppUpdateHelper.onResume();
    }

    @Override
    protected void onPause() {
        // Pause, stop and destroy send their event before super, the reverse of the start-up
        // order.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // This cancels the manager's pending work, such as a show due two seconds later, and
        // destroys its four native banner ads; the tests check both, including that a recreated
        // activity gets no stale show.
        AppLovinAdManager.getInstance().onDestroy();
        inAppUpdateHelper.dispose();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result reaches the update helper, whatever its request code.
        inAppUpdateHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * A visible native ad takes the back key first, then the cross promotion exit panel.
     */
    @Override
    public void onBackPressed() {
        // The || chain stops at the first helper that returns true, so one press closes at most
        // one ad. The order is ad-only 3 to 6, then rewarded 1 to 4, then on-resume 1 to 3. With
        // three ads up, the tests need three presses.
        if (nativeInterstitial3.onBackPressed() || nativeInterstitial4.onBackPressed()
                || nativeInterstitial5.onBackPressed() || nativeInterstitial6.onBackPressed()
                || nativeRewarded.onBackPressed() || nativeRewarded2.onBackPressed()
                || nativeRewarded3.onBackPressed() || nativeRewarded4.onBackPressed()
                || nativeOnResume.onBackPressed() || nativeOnResume2.onBackPressed()
                || nativeOnResume3.onBackPressed()) {
            return;
        }
        // When no ad took the key, the exit panel gets it. Only when showLanviTecExit returns
        // false does the default back behavior, finishing the activity, run.
        if (!LanviTecManager.getInstance().showLanviTecExit()) {
            super.onBackPressed();
        }
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    private void toGame(String method, String value) {
        // The line has the form method(value): for example, toGame("InterstitialClosed", "") logs
        // "InterstitialClosed()", which is the exact text the tests count, so changing the format
        // breaks them.
        Log.i(HOST_TAG, method + "(" + value + ")");
    }

    // Cross promotion

    @Override
    public void lanviTecOpen() { toGame("lanviTecOpen", ""); }

    /**
     * Cross promotion callbacks carry no data, so their lines end in empty parentheses.
     */
    @Override
    public void lanviTecClose() { toGame("lanviTecClose", ""); }

    // AppLovin MAX

    @Override
    public void nativeInterstitialOpen() { toGame("nativeInterstitialOpen", ""); }

    /**
     * By the time this has arrived, the tests find AdManager.lasttime stamped with the close time.
     */
    @Override
    public void nativeInterstitialClose() { toGame("nativeInterstitialClose", ""); }

    /**
     * Fires once per finished rewarded video; the tests expect four per round of four units.
     */
    @Override
    public void videoRewarded() { toGame("videoRewarded", ""); }

    // Selling

    @Override
    public void itemBuyed(String index) { toGame("itemBuyed", index); }

    /**
     * Store values pass through untouched; a null offer logs as "(null)" through string
     * concatenation.
     */
    @Override
    public void subscribeBuyed(String offer) { toGame("subscribeBuyed", offer); }

    @Override
    public void premiumBuyed(String offer) { toGame("premiumBuyed", offer); }

    @Override
    public void subscribed(String index) { toGame("subscribed", index); }

    @Override
    public void deactivateSub(String value) { toGame("deactivateSub", value); }

    @Override
    public void setSubPrices(String prices) { toGame("setSubPrices", prices); }

    @Override
    public void setPrices(String prices) { toGame("setPrices", prices); }

    @Override
    public void setPremiumPrices(String prices) { toGame("setPremiumPrices", prices); }

    // AdMob native full-screen ads

    @Override
    public void OnNativeLoaded() { toGame("OnNativeLoaded", ""); }

    /**
     * String.valueOf keeps a null error from throwing; a real one logs its own text, e.g.
     * "LoadAdError(2, Network error)" in the offline test.
     */
    @Override
    public void OnNativeLoadedFailed(LoadAdError loadAdError) { toGame("OnNativeLoadedFailed", String.valueOf(loadAdError)); }

    /**
     * One method answers the same-named callback of every helper interface listed above, so the
     * line does not say which ad closed; the tests count totals across helpers.
     */
    @Override
    public void InterstitialClosed() { toGame("InterstitialClosed", ""); }

    @Override
    public void InterstitialLoaded() { toGame("InterstitialLoaded", ""); }

    @Override
    public void OnNativeOpened() { toGame("OnNativeOpened", ""); }

    @Override
    public void ImageUseInterstitialFinished() { toGame("ImageUseInterstitialFinished", ""); }

    // In-app updates

    @Override
    public void onNoUpdate() { toGame("onNoUpdate", ""); }

    @Override
    public void onFlexibleDownloaded() { toGame("onFlexibleDownloaded", ""); }

    /**
     * A null throwable logs as "onError(null)" by way of String.valueOf.
     */
    @Override
    public void onError(Throwable t) { toGame("onError", String.valueOf(t)); }
}
