/*
 * Runs AppLovin MAX ads for one activity: four interstitial units, four banner units, four native
 * banner units, four rewarded units and one extra rewarded slot, and reports their events to
 * GameAnalytics and Singular. A caller first stores the activity with createAppLovinAds. It then
 * builds and loads the interstitials and banner views with loadInterstitialOnStart, and finally
 * starts banners, natives and staggered rewarded loads with loadRestAds. The class is its own
 * listener for every MAX unit except the natives, so onAdLoaded, onAdLoadFailed, onAdHidden and
 * onAdDisplayFailed tell units apart by comparing ad unit ids with the string fields and then flip
 * the matching flags. Each show entry point tries its units in a fixed order, first to fourth, and
 * stops at the first ready one. Delayed work goes through postDelayedSafe, which caps and tracks
 * the tasks so that onDestroy can cancel them.
 */
package ads.applovinmax;

import ads.AdManager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.applovin.sdk.AppLovinSdkUtils;
import com.gameanalytics.sdk.GAAdAction;
import com.gameanalytics.sdk.GAAdError;
import com.gameanalytics.sdk.GAAdType;
import com.gameanalytics.sdk.GameAnalytics;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularAdData;
import com.unity3d.player.App;
import com.unity3d.player.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * One shared instance implements all four MAX listener interfaces. Callbacks from every
 * interstitial, banner and rewarded unit arrive here, while the native banners use their own
 * anonymous MaxNativeAdListener objects.
 */
public class AppLovinAdManager implements MaxAdListener, MaxAdViewAdListener, MaxRewardedAdListener, MaxAdRevenueListener {

   /**
    * Created lazily by getInstance and then held for the life of the process, so it can outlive
    * the activity it serves.
    */
   private static AppLovinAdManager singleton;

    /**
     * Static LiveData that refresh observes. This class only reads it and never posts a value to
     * it.
     */
    public static MutableLiveData<Boolean> connectionFlag = new MutableLiveData<>();

    /**
     * These three views are looked up once in createAppLovinAds and may be null when the activity
     * lacks the id or is already finishing. black_screen_ad is the cover shown before an
     * interstitial, native_bottom_banner holds native banners, and bannerView holds MAX banners.
     */
    private ConstraintLayout black_screen_ad;
    private FrameLayout native_bottom_banner;
    private ConstraintLayout bannerView;

    /**
     * Receives the open, close and reward notifications. onAdDisplayed, onAdHidden and
     * onUserRewarded call it without a null check, so createAppLovinAds has to run before any ad
     * is shown.
     */
    private AppLovinMaxInterface iAppLovinAds;
    /**
     * The first call creates the instance; later calls return the same one.
     */
    public static AppLovinAdManager getInstance(){
        if (singleton==null){
            singleton = new AppLovinAdManager();
        }
        return singleton;
    }

    /**
     * The manager is a long-lived singleton, so it holds the activity weakly and the activity can
     * still be collected. Every accessor below treats a cleared reference the same way as a
     * finishing or destroyed activity.
     */
    private WeakReference<Activity> activityRef;


    /**
     * All four are null until loadInterstitialOnStart runs. The load and show methods return early
     * on null, and haveAppLovinIntestitial reports false unless all four exist.
     */
    private MaxInterstitialAd interstitialAd, interstitialAd2, interstitialAd3, interstitialAd4;
    /**
     * loadRewarded fills the first four through MaxRewardedAd.getInstance without loading them.
     * The outfit slot is checked for null in each of its load, show and have methods.
     */
    private MaxRewardedAd rewardedAd, rewardedAd2, rewardedAd3, rewardedAd4, rewardedAdOutfit;



    /**
     * retryAttempt counts interstitial, banner and rewarded load failures together, and any
     * successful onAdLoaded resets it to 0. retryAttemptNative is shared by all four native
     * loaders and is only ever incremented here.
     */
    private int retryAttempt, retryAttemptNative = 0;

    /**
     * Each loader is replaced by a new one on every native load call, and the previous loader is
     * destroyed first.
     */
    private MaxNativeAdLoader nativeAdLoaderBanner;
    private MaxNativeAdLoader nativeAdLoaderBanner2;
    private MaxNativeAdLoader nativeAdLoaderBanner3;
    private MaxNativeAdLoader nativeAdLoaderBanner4;


    /**
     * These hold the last loaded native ad per slot, so the next load, reloadBanners or onDestroy
     * can destroy it through the matching loader.
     */
    private MaxAd nativeAd,nativeAd2,nativeAd3,nativeAd4;
    private MaxNativeAdView nativeAdViewBanner,nativeAdViewBanner2,nativeAdViewBanner3,nativeAdViewBanner4;

    /**
     * Created in loadInterstitialOnStart. The banner load and show methods dereference them inside
     * try blocks, so running those methods before the views exist does nothing except swallow the
     * exception.
     */
    private MaxAdView adView, adView2, adView3, adView4;

    /**
     * Set true by onAdLoaded and false on load failure or when there is no network. The one-minute
     * retry in onAdLoadFailed reads these flags, while the show path asks isReady instead.
     */
    private boolean isAppLovinIntLoaded,isAppLovinIntLoaded2,isAppLovinIntLoaded3;


    /**
     * onAdLoaded, onAdDisplayed, onAdHidden and onAdLoadFailed find the unit by comparing against
     * these strings. They must stay equal to the literals passed to the constructors in
     * loadInterstitialOnStart and loadRewarded, or callbacks will match no branch.
     */
    String interstitial1 = "INTERSTITIAL_AD_UNIT_ID_1";
    String interstitial2 = "INTERSTITIAL_AD_UNIT_ID_2";
    String banner1 = "BANNER_AD_UNIT_ID_1";
    String banner2 = "BANNER_AD_UNIT_ID_2";
    String rewardedVideo1 = "REWARDED_AD_UNIT_ID_1";
    String rewardedVideo2 = "REWARDED_AD_UNIT_ID_2";
    /**
     * Last MAX error code per interstitial slot, written by HandleInterstitialFailedToLoad. A slot
     * that has never failed keeps the default 0, which getLatestAdError maps to Unknown.
     */
    int latestInterstitialError,latestInterstitialError2,latestInterstitialError3,latestInterstitialError4;

    /**
     * Gate for SendAdInfo. While it is true, further failed-show reports are dropped;
     * postDelayedSafe clears it 3500 ms after a report.
     */
    boolean analyticsSent = false;



    /**
     * Chooses the "_Cont" or "_InGame" variant of every interstitial analytics event.
     * notContuneAds switches it to false, and nothing in this class sets it back.
     */
    boolean firstTimeLoadAppLovinMax = true;


    /**
     * Upper bound on tracked delayed tasks. When it is reached, scheduling another task cancels
     * and drops the oldest one.
     */
    private static final int MAX_SCHEDULED_TASKS = 30;
    /**
     * Parallel lists: index i of activeHandlers posted index i of activeRunnables. Entries are not
     * removed when a task runs, only on eviction or in onDestroy, so the size counts past
     * schedulings up to the cap.
     */
    private final List<Handler> activeHandlers = new ArrayList<>();
    private final List<Runnable> activeRunnables = new ArrayList<>();

    String interstitial3 = "INTERSTITIAL_AD_UNIT_ID_3";
    String interstitial4 = "INTERSTITIAL_AD_UNIT_ID_4";
    String banner3 = "BANNER_AD_UNIT_ID_3";
    String banner4 = "BANNER_AD_UNIT_ID_4";
    String rewardedVideo3 = "REWARDED_AD_UNIT_ID_3";
    String rewardedVideo4 = "REWARDED_AD_UNIT_ID_4";

    String rewardedVideoOutfit = "xxx";
    /**
     * Lets the connectivity observer in refresh skip logging on its first delivery, which LiveData
     * makes on registration when a value is already set.
     */
    boolean firstInit = true;






    private boolean isAppLovinIntLoaded4 = false;


    /**
     * Set by onAdLoaded and onAdLoadFailed for the matching banner unit. They are read by
     * showAppLovinBanner to showAppLovinBanner4 and by haveAppLovinBanner.
     */
    private boolean isAppLovinBannerLoaded         = false;
    private boolean isAppLovinBannerLoaded2        = false;
    private boolean isAppLovinBannerLoaded3        = false;
    private boolean isAppLovinBannerLoaded4        = false;

    /**
     * Set true in each native listener's onNativeAdLoaded and cleared on no network or by
     * reloadBanners. showNativeBanner requires both the flag and a non-null view.
     */
    boolean isNativeBannerLoaded = false;
    boolean isNativeBannerLoaded2 = false;
    boolean isNativeBannerLoaded3 = false;
    boolean isNativeBannerLoaded4 = false;


    /**
     * Tracked from onAdLoaded and onAdLoadFailed. The only reader is the one-minute retry, which
     * reloads each rewarded unit whose flag is false.
     */
    private boolean appLovinRewarded1 = false;
    private boolean appLovinRewarded2 = false;
    private boolean appLovinRewarded3 = false;
    private boolean appLovinRewarded4 = false;
    private boolean appLovinRewardedOutfit = false;




    /**
     * Entry point that has to run before every other method, because each one returns early while
     * activityRef is unset. A null, finishing or destroyed activity leaves all previous state
     * unchanged.
     */
    public void createAppLovinAds(Activity context, AppLovinMaxInterface iac){
        if(context==null || context.isFinishing() || context.isDestroyed()){
            Log.e("AdManager", "Invalid activity in createAds");
            return;
        }

        activityRef = new WeakReference<>(context);
        this.iAppLovinAds = iac;

        // Lookups happen now, while the activity is known to be alive. A missing id leaves the
        // field null, and later calls then either skip it or throw inside their try blocks.
        black_screen_ad = safeFindViewById(activityRef, R.id.black_ad);
        native_bottom_banner = safeFindViewById(activityRef, R.id.native_bottom_banner);
        bannerView = safeFindViewById(activityRef, R.id.bannerView);

        // refresh registers a new connectivity observer on each call, so calling createAppLovinAds
        // twice with the same activity adds two observers.
        refresh();
    }

    /**
     * Interstitials 1 and 2 are created and their loads started before units 3 and 4 exist. The
     * four banner views are created here too but only loaded by loadRestAds, so this method must
     * come before loadRestAds.
     */
    public void loadInterstitialOnStart(){
        if (isActivityDead()) return;
        Activity context = getSafeActivity();
        if (context == null) return;

        interstitialAd = new MaxInterstitialAd("INTERSTITIAL_AD_UNIT_ID_1", context);
        interstitialAd2 = new MaxInterstitialAd("INTERSTITIAL_AD_UNIT_ID_2", context);
        adView = new MaxAdView("BANNER_AD_UNIT_ID_1", context);
        adView2 = new MaxAdView("BANNER_AD_UNIT_ID_2", context);

        loadAppLovinInterstitial();
        loadAppLovinInterstitial2();

        interstitialAd3 = new MaxInterstitialAd("INTERSTITIAL_AD_UNIT_ID_3", context);
        interstitialAd4 = new MaxInterstitialAd("INTERSTITIAL_AD_UNIT_ID_4", context);
        adView3 = new MaxAdView("BANNER_AD_UNIT_ID_3", context);
        adView4 = new MaxAdView("BANNER_AD_UNIT_ID_4", context);

        loadAppLovinInterstitial3();
        loadAppLovinInterstitial4();

    }

    /**
     * Only obtains the rewarded instances. Listeners and loadAd come later through
     * loadAppLovinRewarded to loadAppLovinRewarded4, which return early while their instance is
     * null.
     */
    private void loadRewarded(){
        if (isActivityDead()) return;
        Activity context = getSafeActivity();
        if (context == null) return;

        rewardedAd = MaxRewardedAd.getInstance("REWARDED_AD_UNIT_ID_1", context);
        rewardedAd2 = MaxRewardedAd.getInstance("REWARDED_AD_UNIT_ID_2", context);

        rewardedAd3 = MaxRewardedAd.getInstance("REWARDED_AD_UNIT_ID_3", context);
        rewardedAd4 = MaxRewardedAd.getInstance("REWARDED_AD_UNIT_ID_4", context);
    }

    /**
     * Banners and natives load at once, while rewarded loads are spread out: unit 1 at 3000 ms,
     * unit 2 at 3400 ms, and units 3 and 4 together at 3700 ms. The delayed loads go through
     * postDelayedSafe, so they are skipped if the activity is dead when they are scheduled or when
     * they fire.
     */
    public void loadRestAds(){
        loadRewarded();

        if (isValidId("NATIVE_BANNER_AD_UNIT_ID_1")) {
            loadAppLovinNativeBanner();
        }

        if (isValidId("NATIVE_BANNER_AD_UNIT_ID_2")) {
            loadAppLovinNativeBanner2();
        }



        if (isValidId("BANNER_AD_UNIT_ID_1")) {
            loadAppLovinBanner();
        }

        if (isValidId("BANNER_AD_UNIT_ID_2")) {
            loadAppLovinBanner2();
        }

        // The id check runs when the task fires, not when it is scheduled. With the literal ids
        // used here it always passes.
        postDelayedSafe(() -> {
            if(isValidId("REWARDED_AD_UNIT_ID_1")){loadAppLovinRewarded();
            }
        }, 3000L);

        postDelayedSafe(() -> {
            if(isValidId("REWARDED_AD_UNIT_ID_2")){loadAppLovinRewarded2();
            }
        }, 3400L);



        if (isValidId("NATIVE_BANNER_AD_UNIT_ID_3")) {
            loadAppLovinNativeBanner3();
        }

        if (isValidId("NATIVE_BANNER_AD_UNIT_ID_4")) {
            loadAppLovinNativeBanner4();
        }

        if (isValidId("BANNER_AD_UNIT_ID_3")) {
            loadAppLovinBanner3();
        }

        if (isValidId("BANNER_AD_UNIT_ID_4")) {
            loadAppLovinBanner4();
        }


        postDelayedSafe(() -> {
            if(isValidId("REWARDED_AD_UNIT_ID_3")){
                loadAppLovinRewarded3();
            }
            if(isValidId("REWARDED_AD_UNIT_ID_4")){
                loadAppLovinRewarded4();
            }

        }, 3700L);




    }



    /**
     * LiveData.observe must be called on the main thread, hence safeRunOnUiThread. The cast needs
     * the activity to implement LifecycleOwner, and the observer is removed automatically when
     * that lifecycle is destroyed.
     */
    private void refresh(){
        Activity context = getSafeActivity();
        if(context==null){
            return;
        }

        safeRunOnUiThread(() -> AppLovinAdManager.connectionFlag.observe((LifecycleOwner) context, new Observer<Boolean>() {

            @Override
            public void onChanged(Boolean aBoolean) {
                // The first delivery only clears firstInit. Later deliveries log when the flag is
                // true; a false value changes nothing.
                if (aBoolean && !firstInit) {
                    Log.e("Internet_Check", "Connection onChanged: " + aBoolean);
                }
                firstInit = false;
            }
        }));
    }

    /**
     * Reads the active network from ConnectivityManager. It returns false when there is no active
     * network or the network is not connected, and every load and show path checks it before
     * calling the SDK.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager sysCM = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = sysCM.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }


    /**
     * Shows the black cover for 3500 ms. Interstitial show paths call showAd 2000 ms into that
     * window, so the cover is visible for 2 s before the ad and is hidden 1.5 s after the show
     * call.
     */
    private void showLoadingAd(Activity context) {
        safeSetVisibility(black_screen_ad, View.VISIBLE);
        postDelayedSafe(() -> safeSetVisibility(black_screen_ad, View.GONE), 3500);
    }

    /**
     * Also called again from onAdHidden, onAdDisplayFailed and the failure retry, so the checks
     * here protect those reload paths too.
     */
    private void loadAppLovinInterstitial(){
        if (isActivityDead()) return;
        Activity context = getSafeActivity();
        if (context == null) return;
        if (interstitialAd == null) return;

        // Listeners are set again on every call. Setting them once would suffice for the SDK, but
        // repeating it keeps this method usable as the only setup step.
        interstitialAd.setListener(this);
        interstitialAd.setRevenueListener(this);

        // With no network, the flag is cleared and no request is made. The next chance to load is
        // then another call from a callback or a retry.
        if(isNetworkAvailable(context)){
            interstitialAd.loadAd();
            // The "Cont" and "InGame" event names depend on firstTimeLoadAppLovinMax at request
            // time. onAdLoaded and onAdDisplayed read the flag again later, so one ad's events can
            // carry different tags if notContuneAds runs in between.
            if(firstTimeLoadAppLovinMax){
                AnalyticsCall("Int_Request_Cont:Aplovin int1");
            }else{
                AnalyticsCall("Int_Request_InGame:Aplovin int1");
            }
        }else {
            isAppLovinIntLoaded = false;
        }

    }


    /**
     * Returns true as soon as the ad is ready and the delayed show is scheduled, not when it
     * actually appears. Display success and failure come back through onAdDisplayed and
     * onAdDisplayFailed.
     */
    private boolean showAppLovinInt(){
        if (isActivityDead()) return false;
        Activity context = getSafeActivity();
        if (context == null) return false;
        if (interstitialAd == null) return false;

        if (interstitialAd.isReady()) {
            if(firstTimeLoadAppLovinMax){
                AnalyticsCall("Int_ShowAttempt_Cont:Aplovin int1");
            }else{
                AnalyticsCall("Int_ShowAttempt_InGame:Aplovin int1");
            }

            // The cover goes up on the UI thread at once, and showAd runs 2000 ms later through
            // postDelayedSafe. If the activity dies in between, the show is skipped even though
            // this method already returned true.
            safeRunOnUiThread(() -> showLoadingAd(context));
            postDelayedSafe(() -> interstitialAd.showAd(), 2000);
            return true;
        } else { //not loaded
            return false;
        }


    }


    /**
     * Same flow as loadAppLovinInterstitial for unit 2, with the unit-2 flag and event names.
     */
    private void loadAppLovinInterstitial2(){
        if (isActivityDead()) return;
        Activity context = getSafeActivity();
        if (context == null) return;
        if (interstitialAd2 == null) return;

        interstitialAd2.setListener(this);
        interstitialAd2.setRevenueListener(this);
        if(isNetworkAvailable(context)){
            interstitialAd2.loadAd();
            if(firstTimeLoadAppLovinMax){
                AnalyticsCall("Int_Request_Cont:Aplovin int2");
            }else{
                AnalyticsCall("Int_Request_InGame:Aplovin int2");
            }
        }else {
            isAppLovinIntLoaded2 = false;
        }
    }


    /**
     * Same flow as showAppLovinInt for unit 2, with the same cover and 2000 ms delay.
     */
    private boolean showAppLovinInt2(){
        if (isActivityDead()) return false;
        Activity context = getSafeActivity();
        if (context == null) return false;
        if (interstitialAd2 == null) return false;

        if (interstitialAd2.isReady()) {
            if(firstTimeLoadAppLovinMax){
                AnalyticsCall("Int_ShowAttempt_Cont:Aplovin int2");
            }else{
                AnalyticsCall("Int_ShowAttempt_InGame:Aplovin int2");
            }

            safeRunOnUiThread(() -> showLoadingAd(context));
            postDelayedSafe(() -> interstitialAd2.showAd(), 2000);


            return true;
        } else { //not loaded
            return false;
        }


    }

    /**
     * Same flow as loadAppLovinInterstitial for unit 3.
     */
    private void loadAppLovinInterstitial3(){
        if (isActivityDead()) return;
        Activity context = getSafeActivity();
        if (context == null) return;
        if (interstitialAd3 == null) return;

        interstitialAd3.setListener(this);
        interstitialAd3.setRevenueListener(this);
        if(isNetworkAvailable(context)){
            interstitialAd3.loadAd();
            if(firstTimeLoadAppLovinMax){
                AnalyticsCall("Int_Request_Cont:Aplovin int3");
            }else{
                AnalyticsCall("Int_Request_InGame:Aplovin int3");
            }
        }else {
            isAppLovinIntLoaded3 = false;
        }
    }


    /**
     * Same flow as showAppLovinInt for unit 3.
     */
    private boolean showAppLovinInt3(){
        if (isActivityDead()) return false;
        Activity context = getSafeActivity();
        if (context == null) return false;
        if (interstitialAd3 == null) return false;

        if (interstitialAd3.isReady()) {
            if(firstTimeLoadAppLovinMax){
                AnalyticsCall("Int_ShowAttempt_Cont:Aplovin int3");
            }else{
                AnalyticsCall("Int_ShowAttempt_InGame:Aplovin int3");
            }

            safeRunOnUiThread(() -> showLoadingAd(context));
            postDelayedSafe(() -> interstitialAd3.showAd(), 2000);


            return true;
        } else { //not loaded
            return false;
        }


    }

    /**
     * Same flow as loadAppLovinInterstitial for unit 4.
     */
    private void loadAppLovinInterstitial4(){
        if (isActivityDead()) return;
        Activity context = getSafeActivity();
        if (context == null) return;
        if (interstitialAd4 == null) return;

        interstitialAd4.setListener(this);
        interstitialAd4.setRevenueListener(this);
        if(isNetworkAvailable(context)){
            interstitialAd4.loadAd();
            if(firstTimeLoadAppLovinMax){
                AnalyticsCall("Int_Request_Cont:Aplovin int4");
            }else{
                AnalyticsCall("Int_Request_InGame:Aplovin int4");
            }
        }else {
            isAppLovinIntLoaded4 = false;
        }
    }


    /**
     * Same flow as showAppLovinInt for unit 4.
     */
    private boolean showAppLovinInt4(){
        if (isActivityDead()) return false;
        Activity context = getSafeActivity();
        if (context == null) return false;
        if (interstitialAd4 == null) return false;

        if (interstitialAd4.isReady()) {
            if(firstTimeLoadAppLovinMax){
                AnalyticsCall("Int_ShowAttempt_Cont:Aplovin int4");
            }else{
                AnalyticsCall("Int_ShowAttempt_InGame:Aplovin int4");
            }

            safeRunOnUiThread(() -> showLoadingAd(context));
            postDelayedSafe(() -> interstitialAd4.showAd(), 2000);


            return true;
        } else { //not loaded
            return false;
        }


    }


    /**
     * True only when all four interstitial objects exist and at least one reports isReady. Any
     * throwable is swallowed and leaves the result false.
     */
    public boolean haveAppLovinIntestitial(){
        boolean haveInter = false;

        try {
            if(interstitialAd!=null && interstitialAd2!=null && interstitialAd3!=null && interstitialAd4!=null){
                if(interstitialAd.isReady() || interstitialAd2.isReady() || interstitialAd3.isReady() || interstitialAd4.isReady()){
                    haveInter = true;
                }
            }
        } catch (Throwable throwable) {
        }

        return haveInter;
    }


    /**
     * A start value of true bypasses AdManager.adsTimer. Otherwise a false timer result cancels
     * the show before any counting or analytics happen.
     */
    public void showInterstitial(boolean start){
        if (isActivityDead()) return;
        Activity context = getSafeActivity();
        if (context == null) return;

        if(!start){
            if(!AdManager.adsTimer()){
                return;
            }
        }

        if(isNetworkAvailable(context)) {
            // The session-wide attempt counter grows only when the network check passes. For
            // example, the third such call sends "InterstitialShowAttempt" with NumberOfAttempts
            // set to "ShowPerSession:3".
            App.pokusaj_prikaza++;
            Log.e("prikazeReklame", "Broj pokusaja: " +  App.pokusaj_prikaza);

            Map<String, String> params = new HashMap<>();
            params.put("NumberOfAttempts", "ShowPerSession:" + App.pokusaj_prikaza);
            callFlurry ("InterstitialShowAttempt", params);


            // The cascade itself runs on the UI thread, and each unit's showAd is then delayed
            // again by its own show method.
            safeRunOnUiThread(this::showInterstitialWithPercentage);
        }
    }

    /**
     * Tries units 1 to 4 in order and stops at the first one whose show returns true. Each miss
     * calls SendAdInfo for that unit.
     */
    private void showInterstitialWithPercentage(){
        if (showAppLovinInt()) {
            Loge( "int 1 show");

        }else{
            // SendAdInfo reports only the first miss in any 3500 ms window. If units 1 and 2 both
            // miss, only unit 1 reaches GameAnalytics.
            SendAdInfo(1);

            if (showAppLovinInt2()) {
                Loge( "int 2 show");
            }else{

                SendAdInfo(2);


                if (showAppLovinInt3()) {
                    Loge( "int 3 show");
                }else{
                    SendAdInfo(3);

                    if (showAppLovinInt4()) {
                        Loge( "int 4 show");
                    }else{
                        SendAdInfo(4);



                    }


                }

            }

        }
    }



    /**
     * Any throwable, including one from an adView that has not been created yet, is swallowed, and
     * the banner simply stays unloaded. Unlike the interstitial loaders, this one makes no network
     * check.
     */
    private void loadAppLovinBanner(){
        try{
            adView.setListener(this);
            adView.setRevenueListener(this);
            adView.loadAd();
        }catch (Throwable throwable){}
    }


    private void loadAppLovinBanner2(){
        try{
            adView2.setListener(this);
            adView2.setRevenueListener(this);
            adView2.loadAd();
        }catch (Throwable throwable){}
    }


    private void loadAppLovinBanner3(){
        try{
            adView3.setListener(this);
            adView3.setRevenueListener(this);
            adView3.loadAd();
        }catch (Throwable throwable){}
    }

    private void loadAppLovinBanner4(){
        try{
            adView4.setListener(this);
            adView4.setRevenueListener(this);
            adView4.loadAd();
        }catch (Throwable ignored){}
    }


    /**
     * Adds the loaded MAX banner to bannerView at full width. If bannerView is null, or the view
     * already has a parent from an earlier call, the exception is caught and the method returns
     * false, so showBanner moves on to the next source.
     */
    public boolean showAppLovinBanner(){
        try{
            if (isActivityDead()) return false;
            Activity context = getSafeActivity();
            if (context == null) return false;
            if(isAppLovinBannerLoaded){
                // Height is 50 dp on phones and 90 dp on tablets. At a density of 2.0, dpToPx
                // gives 100 px and 180 px respectively.
                int heightDp = 50;
                if(AppLovinSdkUtils.isTablet(context)){
                    heightDp = 90;
                }
                int heightPx = AppLovinSdkUtils.dpToPx(context, heightDp);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightPx);
                adView.setLayoutParams(layoutParams);
                adView.setBackgroundColor(Color.BLACK);

                bannerView.addView(adView);
                return true;
            }else{
                return false;
            }
        }catch (Throwable throwable){
            Loge("throwable AppLovinBanner");
            return false;
        }
    }

    /**
     * Same as showAppLovinBanner for banner unit 2.
     */
    public boolean showAppLovinBanner2(){
        try{
            if (isActivityDead()) return false;
            Activity context = getSafeActivity();
            if (context == null) return false;
            if(isAppLovinBannerLoaded2){
                int heightDp = 50;
                if(AppLovinSdkUtils.isTablet(context)){
                    heightDp = 90;
                }
                int heightPx = AppLovinSdkUtils.dpToPx(context, heightDp);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightPx);

                adView2.setLayoutParams(layoutParams);
                adView2.setBackgroundColor(Color.BLACK);

                bannerView.addView(adView2);
                return true;
            }else{
                return false;
            }
        }catch (Throwable throwable){
            Loge("throwable AppLovinBanner");
            return false;
        }
    }


    /**
     * Same as showAppLovinBanner for banner unit 3.
     */
    public boolean showAppLovinBanner3(){
        try{
            if (isActivityDead()) return false;
            Activity context = getSafeActivity();
            if (context == null) return false;
            if(isAppLovinBannerLoaded3){
                int heightDp = 50;
                if(AppLovinSdkUtils.isTablet(context)){
                    heightDp = 90;
                }
                int heightPx = AppLovinSdkUtils.dpToPx(context, heightDp);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightPx);
                adView3.setLayoutParams(layoutParams);
                adView3.setBackgroundColor(Color.BLACK);

                bannerView.addView(adView3);
                return true;
            }else{
                return false;
            }
        }catch (Throwable throwable){
            Loge("throwable AppLovinBanner");
            return false;
        }
    }


    /**
     * Same as showAppLovinBanner for banner unit 4.
     */
    public boolean showAppLovinBanner4(){
        try{
            if (isActivityDead()) return false;
            Activity context = getSafeActivity();
            if (context == null) return false;
            if(isAppLovinBannerLoaded4){
                int heightDp = 50;
                if(AppLovinSdkUtils.isTablet(context)){
                    heightDp = 90;
                }
                int heightPx = AppLovinSdkUtils.dpToPx(context, heightDp);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightPx);
                adView4.setLayoutParams(layoutParams);
                adView4.setBackgroundColor(Color.BLACK);

                bannerView.addView(adView4);
                return true;
            }else{
                return false;
            }
        }catch (Throwable throwable){
            Loge("throwable AppLovinBanner");
            return false;
        }
    }



    /**
     * Each call builds a new view and a new loader and replaces the previous ones; the previous
     * loader is destroyed, so a load still out answers no more. The listener is set after loadAd is
     * issued.
     */
    private void loadAppLovinNativeBanner() {
        if (isActivityDead()) return;
        Activity context = getSafeActivity();
        if (context == null) return;
        try{
            MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(R.layout.applovin_native_banner)
                    .setTitleTextViewId( R.id.title_text_view )
                    .setBodyTextViewId( R.id.body_text_view )
                    .setIconImageViewId( R.id.icon_image_view )
                    .setCallToActionButtonId( R.id.cta_button )
                    .setOptionsContentViewGroupId( R.id.options_view )
                    .build();

            // A fresh view is built each time. reloadBanners nulls the old one, and
            // showNativeBanner adds whichever view is current.
            nativeAdViewBanner = new MaxNativeAdView( binder, context );
            if (nativeAdLoaderBanner != null) nativeAdLoaderBanner.destroy();
            nativeAdLoaderBanner = new MaxNativeAdLoader("NATIVE_BANNER_AD_UNIT_ID_1", context);

            // With no network, the new loader is still created and the listener attached, but
            // nothing is requested and no retry is scheduled from here.
            if(isNetworkAvailable(context)){
                nativeAdLoaderBanner.loadAd(nativeAdViewBanner);

            }else {
                isNativeBannerLoaded = false;
            }
            nativeAdLoaderBanner.setNativeAdListener(new MaxNativeAdListener() {
                @Override
                public void onNativeAdLoaded(final MaxNativeAdView nativeAdView, final MaxAd ad) {
                    Loge("onNativeAdLoaded: Native Banner" );

                    // The flag goes true before the previous ad is destroyed. The old ad is
                    // released through the current loader, and the new ad is kept for the next
                    // cleanup.
                    isNativeBannerLoaded = true;
                    if ( nativeAd != null )
                    {
                        nativeAdLoaderBanner.destroy( nativeAd );
                    }
                    // Save ad for cleanup.
                    nativeAd = ad;

                }

                @Override
                public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
                    // The counter is shared with the other three native slots. Counts 1 to 3
                    // schedule a retry after 60000 ms, and from the fourth failure across all
                    // slots no slot retries.
                    retryAttemptNative++;
                    Loge("onNativeAdLoadFailed: Native Banner" + retryAttemptNative);

                    if(retryAttemptNative < 4){

                        postDelayedSafe(() -> {
                            loadAppLovinNativeBanner();
                        }, 60000);
                    }
                }

                @Override
                public void onNativeAdClicked(final MaxAd ad) {
                    // Optional click callback
                }

                @Override
                public void onNativeAdExpired(final MaxAd ad) {
                }
            });
        }catch (Throwable throwable){
            Loge("throwable Native Banner");
        }
    }

    /**
     * Same flow as loadAppLovinNativeBanner for native unit 2, using nativeAdLoaderBanner2,
     * nativeAd2 and the shared retry counter.
     */
    private void loadAppLovinNativeBanner2() {
        if (isActivityDead()) return;
        Activity context = getSafeActivity();
        if (context == null) return;

        try{
            MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(R.layout.applovin_native_banner)
                    .setTitleTextViewId( R.id.title_text_view )
                    .setBodyTextViewId( R.id.body_text_view )
                    .setIconImageViewId( R.id.icon_image_view )
                    .setCallToActionButtonId( R.id.cta_button )
                    .setOptionsContentViewGroupId( R.id.options_view )
                    .build();

            nativeAdViewBanner2 = new MaxNativeAdView( binder, context );
            if (nativeAdLoaderBanner2 != null) nativeAdLoaderBanner2.destroy();
            nativeAdLoaderBanner2 = new MaxNativeAdLoader("NATIVE_BANNER_AD_UNIT_ID_2", context);
            if(isNetworkAvailable(context)){
                nativeAdLoaderBanner2.loadAd(nativeAdViewBanner2);

            }else {
                isNativeBannerLoaded2 = false;
            }



            nativeAdLoaderBanner2.setNativeAdListener(new MaxNativeAdListener() {
                @Override
                public void onNativeAdLoaded(final MaxNativeAdView nativeAdView, final MaxAd ad) {
                    Loge("onNativeAdLoaded: Native Banner 2" );

                    isNativeBannerLoaded2 = true;
                    if ( nativeAd2 != null )
                    {
                        nativeAdLoaderBanner2.destroy( nativeAd2 );
                    }
                    // Save ad for cleanup.
                    nativeAd2 = ad;

                }

                @Override
                public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
                    retryAttemptNative++;

                    Loge("onNativeAdLoadFailed: Native Banner 2"+ retryAttemptNative);

                    if(retryAttemptNative < 4){

                        postDelayedSafe(() -> {
                            loadAppLovinNativeBanner2();
                        }, 60000);
                    }
                }

                @Override
                public void onNativeAdClicked(final MaxAd ad) {
                    // Optional click callback
                }

                @Override
                public void onNativeAdExpired(final MaxAd ad) {
                }
            });
        }catch (Throwable throwable){
            Loge("throwable Native Banner 2");
        }
    }

    /**
     * Same flow as loadAppLovinNativeBanner for native unit 3.
     */
    private void loadAppLovinNativeBanner3() {
        if (isActivityDead()) return;
        Activity context = getSafeActivity();
        if (context == null) return;
        try{
            MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(R.layout.applovin_native_banner)
                    .setTitleTextViewId( R.id.title_text_view )
                    .setBodyTextViewId( R.id.body_text_view )
                    .setIconImageViewId( R.id.icon_image_view )
                    .setCallToActionButtonId( R.id.cta_button )
                    .setOptionsContentViewGroupId( R.id.options_view )
                    .build();

            nativeAdViewBanner3 = new MaxNativeAdView( binder, context );
            if (nativeAdLoaderBanner3 != null) nativeAdLoaderBanner3.destroy();
            nativeAdLoaderBanner3 = new MaxNativeAdLoader("NATIVE_BANNER_AD_UNIT_ID_3", context);
            if(isNetworkAvailable(context)){
                nativeAdLoaderBanner3.loadAd(nativeAdViewBanner3);

            }else {
                isNativeBannerLoaded3 = false;
            }



            nativeAdLoaderBanner3.setNativeAdListener(new MaxNativeAdListener() {
                @Override
                public void onNativeAdLoaded(final MaxNativeAdView nativeAdView, final MaxAd ad) {
                    Loge("onNativeAdLoaded: Native Banner 2" );

                    isNativeBannerLoaded3 = true;
                    if ( nativeAd3 != null )
                    {
                        nativeAdLoaderBanner3.destroy( nativeAd3 );
                    }
                    // Save ad for cleanup.
                    nativeAd3 = ad;

                }

                @Override
                public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
                    retryAttemptNative++;

                    Loge("onNativeAdLoadFailed: Native Banner 3"+ retryAttemptNative);

                    if(retryAttemptNative < 4){

                        postDelayedSafe(() -> {
                            loadAppLovinNativeBanner3();
                        }, 60000);
                    }
                }

                @Override
                public void onNativeAdClicked(final MaxAd ad) {
                    // Optional click callback
                }

                @Override
                public void onNativeAdExpired(final MaxAd ad) {
                }
            });
        }catch (Throwable throwable){
            Loge("throwable Native Banner 3");
        }
    }


    /**
     * Same flow as loadAppLovinNativeBanner for native unit 4.
     */
    private void loadAppLovinNativeBanner4() {
        if (isActivityDead()) return;
        Activity context = getSafeActivity();
        if (context == null) return;
        try{
            MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(R.layout.applovin_native_banner)
                    .setTitleTextViewId( R.id.title_text_view )
                    .setBodyTextViewId( R.id.body_text_view )
                    .setIconImageViewId( R.id.icon_image_view )
                    .setCallToActionButtonId( R.id.cta_button )
                    .setOptionsContentViewGroupId( R.id.options_view )
                    .build();

            nativeAdViewBanner4 = new MaxNativeAdView( binder, context );
            if (nativeAdLoaderBanner4 != null) nativeAdLoaderBanner4.destroy();
            nativeAdLoaderBanner4 = new MaxNativeAdLoader("NATIVE_BANNER_AD_UNIT_ID_4", context);
            if(isNetworkAvailable(context)){
                nativeAdLoaderBanner4.loadAd(nativeAdViewBanner4);

            }else {
                isNativeBannerLoaded4 = false;
            }



            nativeAdLoaderBanner4.setNativeAdListener(new MaxNativeAdListener() {
                @Override
                public void onNativeAdLoaded(final MaxNativeAdView nativeAdView, final MaxAd ad) {
                    Loge("onNativeAdLoaded: Native Banner 2" );

                    isNativeBannerLoaded4 = true;
                    if ( nativeAd4 != null )
                    {
                        nativeAdLoaderBanner4.destroy( nativeAd4 );
                    }
                    // Save ad for cleanup.
                    nativeAd4 = ad;

                }

                @Override
                public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
                    retryAttemptNative++;

                    Loge("onNativeAdLoadFailed: Native Banner 4"+ retryAttemptNative);

                    if(retryAttemptNative < 4){

                        postDelayedSafe(() -> {
                            loadAppLovinNativeBanner4();
                        }, 60000);
                    }
                }

                @Override
                public void onNativeAdClicked(final MaxAd ad) {
                    // Optional click callback
                }

                @Override
                public void onNativeAdExpired(final MaxAd ad) {
                }
            });
        }catch (Throwable throwable){
            Loge("throwable Native Banner 4");
        }
    }

    /**
     * Clears only native_bottom_banner. MAX banners added to bannerView by showAppLovinBanner stay
     * in place.
     */
    public void hideBanner(){
        if (isActivityDead()) return;
        Activity context = getSafeActivity();
        if (context==null) return;

        try {
            safeRunOnUiThread(() -> native_bottom_banner.removeAllViews());
        } catch (Throwable throwable) {
            Loge("throwable HideBanner");
        }
    }


    /**
     * Drops all four native slots and then rebuilds them. The ads are destroyed through their
     * loaders, which exist whenever an ad is set because the ad is only assigned inside that
     * loader's listener.
     */
    public void reloadBanners() {
        isNativeBannerLoaded = false;
        nativeAdViewBanner = null;

        if (nativeAd != null) {
            nativeAdLoaderBanner.destroy(nativeAd);
            nativeAd = null;
        }

        isNativeBannerLoaded2 = false;
        nativeAdViewBanner2 = null;

        if (nativeAd2 != null) {
            nativeAdLoaderBanner2.destroy(nativeAd2);
            nativeAd2 = null;
        }

        isNativeBannerLoaded3 = false;
        nativeAdViewBanner3 = null;

        if (nativeAd3 != null) {
            nativeAdLoaderBanner3.destroy(nativeAd3);
            nativeAd3 = null;
        }

        isNativeBannerLoaded4 = false;
        nativeAdViewBanner4 = null;

        if (nativeAd4 != null) {
            nativeAdLoaderBanner4.destroy(nativeAd4);
            nativeAd4 = null;
        }

        // This plain Handler uses the calling thread's Looper, so it needs a thread with a Looper.
        // It is not tracked in activeHandlers, so onDestroy does not cancel it. The 300 ms delay
        // separates the teardown from the four new loads.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAppLovinNativeBanner();
                loadAppLovinNativeBanner2();
                loadAppLovinNativeBanner3();
                loadAppLovinNativeBanner4();
            }
        }, 300);

    }


    /**
     * Replaces whatever native_bottom_banner holds with the current view. It returns false when
     * the slot is not loaded, the view is null, or adding throws, for example because
     * native_bottom_banner is null.
     */
    public boolean showNativeBanner(){
        try {
            if(!isNativeBannerLoaded){
                return false;
            }
            if(nativeAdViewBanner != null){
                // removeAllViews runs first, so only one native banner is attached at a time. The
                // other slots' views are detached when a different slot is shown.
                native_bottom_banner.removeAllViews();
                native_bottom_banner.addView(nativeAdViewBanner);
            }else{
                return false;
            }
            return true;
        } catch (Throwable throwable) {
            Loge("throwable Error Showing Native Banner");
            return false;
        }


    }
    /**
     * Same as showNativeBanner for native slot 2.
     */
    public boolean showNativeBanner2(){
        try {
            if(!isNativeBannerLoaded2){
                return false;
            }
            if(nativeAdViewBanner2 != null){
                native_bottom_banner.removeAllViews();
                native_bottom_banner.addView(nativeAdViewBanner2);
            }else{
                return false;
            }
            return true;
        } catch (Throwable throwable) {
            Loge("throwable Error Showing Native Banner 2");
            return false;
        }
    }

    /**
     * Same as showNativeBanner for native slot 3.
     */
    public boolean showNativeBanner3(){
        try {
            if(!isNativeBannerLoaded3){
                return false;
            }
            if(nativeAdViewBanner3 != null){
                native_bottom_banner.removeAllViews();
                native_bottom_banner.addView(nativeAdViewBanner3);
            }else{
                return false;
            }
            return true;
        } catch (Throwable throwable) {
            Loge("throwable Error Showing Native Banner 3");
            return false;
        }
    }

    /**
     * Same as showNativeBanner for native slot 4.
     */
    public boolean showNativeBanner4(){
        try {
            if(!isNativeBannerLoaded4){
                return false;
            }
            if(nativeAdViewBanner4 != null){
                native_bottom_banner.removeAllViews();
                native_bottom_banner.addView(nativeAdViewBanner4);
            }else{
                return false;
            }
            return true;
        } catch (Throwable throwable) {
            Loge("throwable Error Showing Native Banner 3");
            return false;
        }
    }



    /**
     * Tries eight sources in a fixed alternation, MAX banner 1, native 1, MAX banner 2, native 2
     * and so on up to 4, and stops at the first success. Nothing is shown when there is no
     * network.
     */
    public void showBanner(){
        if (isActivityDead()) return;
        Activity context = getSafeActivity();
        if (context==null) return;

        if(isNetworkAvailable(context)){
            if (showAppLovinBanner()) {
                Loge( "banner russia 1");
            }else {
                if (showNativeBanner()) {
                    Loge("native banner russia 1");
                }else {
                    if (showAppLovinBanner2()) {
                        Loge( "banner russia 2");
                    }else {
                        if (showNativeBanner2()) {
                            Loge( "native banner russia 2");
                        }else {
                            if (showAppLovinBanner3()) {
                                Loge( "banner russia 3");
                            }else {
                                if (showNativeBanner3()) {
                                    Loge( "native banner russia 3");
                                }else {
                                    if (showAppLovinBanner4()) {
                                        Loge( "banner russia 4");
                                    }else {
                                        if (showNativeBanner4()) {
                                            Loge( "native banner russia 4");
                                        }
                                    }
                                }

                            }
                        }

                    }

                }
            }
        }


    }

    /**
     * Sets listeners and loads only when the network is up. onAdHidden, onAdDisplayFailed and the
     * failure retry call rewardedAd.loadAd directly and skip both the network check and the
     * listener setup.
     */
    private void loadAppLovinRewarded(){
        if (isActivityDead()) return;
        Activity context = getSafeActivity();
        if (context==null) return;
        if (rewardedAd == null) return;

        rewardedAd.setListener(this);
        rewardedAd.setRevenueListener(this);
        if(isNetworkAvailable(context)){
            rewardedAd.loadAd();
        }
    }


    /**
     * Same as loadAppLovinRewarded for rewarded unit 2.
     */
    private void loadAppLovinRewarded2(){
        if (isActivityDead()) return;
        Activity context = getSafeActivity();
        if (context==null) return;
        if (rewardedAd2 == null) return;

        rewardedAd2.setListener(this);
        rewardedAd2.setRevenueListener(this);
        if(isNetworkAvailable(context)){
            rewardedAd2.loadAd();
        }
    }


    /**
     * Same as loadAppLovinRewarded for rewarded unit 3.
     */
    private void loadAppLovinRewarded3(){
        if (isActivityDead()) return;
        Activity context = getSafeActivity();
        if (context==null) return;
        if (rewardedAd3 == null) return;

        rewardedAd3.setListener(this);
        rewardedAd3.setRevenueListener(this);
        if(isNetworkAvailable(context)){
            rewardedAd3.loadAd();
        }
    }


    /**
     * Same as loadAppLovinRewarded for rewarded unit 4.
     */
    private void loadAppLovinRewarded4(){
        if (isActivityDead()) return;
        Activity context = getSafeActivity();
        if (context==null) return;
        if (rewardedAd4 == null) return;

        rewardedAd4.setListener(this);
        rewardedAd4.setRevenueListener(this);
        if(isNetworkAvailable(context)){
            rewardedAd4.loadAd();
        }
    }

    /**
     * Loads the outfit rewarded slot, returning early while rewardedAdOutfit is null.
     */
    private void loadAppLovinRewardedOutfit(){
        if (isActivityDead()) return;
        Activity context = getSafeActivity();
        if (context==null) return;
        if (rewardedAdOutfit == null) return;

        rewardedAdOutfit.setListener(this);
        rewardedAdOutfit.setRevenueListener(this);
        if(isNetworkAvailable(context)){
            rewardedAdOutfit.loadAd();
        }
    }


    /**
     * True means showAd was called on a ready ad, not that the reward was earned. The reward
     * arrives later through onUserRewarded. A null instance, an ad that is not ready, or a
     * throwable all give false.
     */
    public boolean showAppLovinRewarded(){
        boolean reklamaGledana = false;

        try {
            if(rewardedAd==null) return false;
            if(rewardedAd.isReady()){
                rewardedAd.showAd();
                reklamaGledana=true;
            }else{
                reklamaGledana=false;
            }
        } catch (Throwable throwable) {
            reklamaGledana=false;
        }

        return reklamaGledana;
    }

    /**
     * Same as showAppLovinRewarded for rewarded unit 2.
     */
    public boolean showAppLovinRewarded2(){
        boolean reklamaGledana = false;

        try {
            if(rewardedAd2==null) return false;
            if(rewardedAd2.isReady()){
                rewardedAd2.showAd();
                reklamaGledana=true;
            }else{
                reklamaGledana=false;
            }
        } catch (Throwable throwable) {
            reklamaGledana=false;
        }

        return reklamaGledana;
    }


    /**
     * Same as showAppLovinRewarded for rewarded unit 3.
     */
    public boolean showAppLovinRewarded3(){
        boolean reklamaGledana = false;

        try {
            if(rewardedAd3==null) return false;
            if(rewardedAd3.isReady()){
                rewardedAd3.showAd();
                reklamaGledana=true;
            }else{
                reklamaGledana=false;
            }
        } catch (Throwable throwable) {
            reklamaGledana=false;
        }

        return reklamaGledana;
    }

    /**
     * Same as showAppLovinRewarded for rewarded unit 4.
     */
    public boolean showAppLovinRewarded4(){
        boolean reklamaGledana = false;

        try {
            if(rewardedAd4==null) return false;
            if(rewardedAd4.isReady()){
                rewardedAd4.showAd();
                reklamaGledana=true;
            }else{
                reklamaGledana=false;
            }
        } catch (Throwable throwable) {
            reklamaGledana=false;
        }

        return reklamaGledana;
    }


    /**
     * Same as showAppLovinRewarded for the outfit slot.
     */
    public boolean showAppLovinRewardedOutfit(){
        boolean reklamaGledana = false;

        try {
            if(rewardedAdOutfit==null) return false;
            if(rewardedAdOutfit.isReady()){
                rewardedAdOutfit.showAd();
                reklamaGledana=true;
            }else{
                reklamaGledana=false;
            }
        } catch (Throwable throwable) {
            reklamaGledana=false;
        }

        return reklamaGledana;
    }





    /**
     * Requires all four rewarded instances to exist, so it stays false until loadRewarded has run.
     * After that, any ready unit makes it true.
     */
    public boolean haveAppLovinVideo() {
        boolean haveRewarded = false;
        try {

            if (rewardedAd == null || rewardedAd2 == null || rewardedAd3 == null || rewardedAd4 == null){
                Loge("rewarded null");
                return false;
            }
            if(rewardedAd.isReady() || rewardedAd2.isReady() || rewardedAd3.isReady() || rewardedAd4.isReady() ){
                haveRewarded = true;
            }
        } catch (Throwable throwable) {
        }

        return haveRewarded;
    }

    /**
     * Checks the outfit slot alone. It is false while the instance is null or not ready.
     */
    public boolean haveAppLovinOutfitVideo() {
        boolean haveRewarded = false;
        try {

            if (rewardedAdOutfit == null){
                Loge("rewarded null");
                return false;
            }
            if(rewardedAdOutfit.isReady() ){
                haveRewarded = true;
            }
        } catch (Throwable throwable) {
        }

        return haveRewarded;
    }


    /**
     * Shows the outfit rewarded ad only with network access. Without a ready ad it logs nothing
     * and gives the caller no signal.
     */
    public void showOutfitVideoRewarded() {
        if (isActivityDead()) return;
        Activity context = getSafeActivity();
        if (context==null) return;
        if(isNetworkAvailable(context)){
            if (showAppLovinRewardedOutfit()) {
                Loge("rewarded Outfit");
            }
        }
    }


    /**
     * Tries rewarded units 1 to 4 and stops at the first one that shows. When none is ready, the
     * method returns silently.
     */
    public void showVideoRewarded() {
        if (isActivityDead()) return;
        Activity context = getSafeActivity();
        if (context==null) return;

        if(isNetworkAvailable(context)){
            if (showAppLovinRewarded()) {
                Loge("rewarded 1");
            }else{
                if (showAppLovinRewarded2()) {
                    Loge("rewarded 2");
                }else{
                    if (showAppLovinRewarded3()) {
                        Loge("rewarded 3");
                    }else{
                        if (showAppLovinRewarded4()) {
                            Loge("rewarded 4");
                        }
                    }
                }

            }
        }
    }



    /**
     * Returns false only for four exact literals: the empty string and three spellings of x. Any
     * other string, including one with spaces, passes, and a null argument would throw.
     */
    private boolean isValidId(String id) {
        return !(id.equals("") || id.equals("x") || id.equals("XXX") || id.equals("xxx"));
    }

    /**
     * Each paid impression from any unit, native ones excluded, is forwarded to Singular as
     * AppLovin revenue in USD using ad.getRevenue.
     */
    @Override
    public void onAdRevenuePaid(final MaxAd ad) {
        if (ad != null) {
            SingularAdData data = new SingularAdData("AppLovin", "USD", ad.getRevenue());
            Singular.adRevenue(data);
            Log.e("adRevenueLog", "AppLovinMax: " + data);
        }
    }

    // MAX Ad Listener
    @Override
    public void onAdLoaded(final MaxAd ad){
        // Reset retry attempt
        retryAttempt = 0;
        // The retry counter was reset above by this load of any unit. Each id check below is a
        // separate if rather than an else chain, so a unit id is compared against every field.
        if (interstitial1.equals(ad.getAdUnitId())) {
            isAppLovinIntLoaded = true;
            Loge("onAdLoaded: AppLovinInterstitial" );
            if(firstTimeLoadAppLovinMax){
                AnalyticsCall("Int_Loaded_Cont:Aplovin int1");
            }else{
                AnalyticsCall("Int_Loaded_InGame:Aplovin int1");
            }

            Loge("eCPM: "+ ad.getRevenue() );
        }

        if (interstitial2.equals(ad.getAdUnitId())) {
            isAppLovinIntLoaded2 = true;
            Loge("onAdLoaded: AppLovinInterstitial2" );
            if(firstTimeLoadAppLovinMax){
                AnalyticsCall("Int_Loaded_Cont:Aplovin int2");
            }else{
                AnalyticsCall("Int_Loaded_InGame:Aplovin int2");
            }

            Loge("eCPM2: "+ ad.getRevenue() );
        }

        // The null checks on the id fields never fail with the current initializers, but they keep
        // the equals call from throwing if a field is cleared.
        if (interstitial3 != null && interstitial3.equals(ad.getAdUnitId())) {
            isAppLovinIntLoaded3 = true;
            Loge("onAdLoaded: AppLovinInterstitial3" );
            if(firstTimeLoadAppLovinMax){
                AnalyticsCall("Int_Loaded_Cont:Aplovin int3");
            }else{
                AnalyticsCall("Int_Loaded_InGame:Aplovin int3");
            }

            Loge("eCPM3: "+ ad.getRevenue() );
        }


        if (interstitial4 != null && interstitial4.equals(ad.getAdUnitId())) {
            isAppLovinIntLoaded4 = true;
            Loge("onAdLoaded: AppLovinInterstitial4" );
            if(firstTimeLoadAppLovinMax){
                AnalyticsCall("Int_Loaded_Cont:Aplovin int4");
            }else{
                AnalyticsCall("Int_Loaded_InGame:Aplovin int4");
            }

            Loge("eCPM4: "+ ad.getRevenue() );
        }

        ///Rewarded
        if (rewardedVideo1.equals(ad.getAdUnitId())) {
            // The rewarded and banner flags below only feed the retry in onAdLoadFailed and
            // haveAppLovinBanner. Showing a rewarded ad still relies on isReady.
            Loge("onAdLoaded: AppLovinRewarded" );
            appLovinRewarded1 = true;
        }

        if (rewardedVideo2.equals(ad.getAdUnitId())) {
            Loge("onAdLoaded: AppLovinRewarded2" );
            appLovinRewarded2 = true;
        }

        if (banner1.equals(ad.getAdUnitId())) {
            isAppLovinBannerLoaded = true;
            Loge("onAdLoaded: AppLovinBanner1" );
        }

        if (banner2.equals(ad.getAdUnitId())) {
            isAppLovinBannerLoaded2 = true;
            Loge("onAdLoaded: AppLovinBanner2" );
        }

        if (rewardedVideo3.equals(ad.getAdUnitId())) {
            Loge("onAdLoaded: AppLovinRewarded3" );
            appLovinRewarded3 = true;

        }

        if (rewardedVideo4.equals(ad.getAdUnitId())) {
            Loge("onAdLoaded: AppLovinRewarded4" );
            appLovinRewarded4 = true;

        }

        if (banner3.equals(ad.getAdUnitId())) {
            isAppLovinBannerLoaded3 = true;
            Loge("onAdLoaded: AppLovinBanner3" );
        }

        if (banner4.equals(ad.getAdUnitId())) {
            isAppLovinBannerLoaded4 = true;
            Loge("onAdLoaded: AppLovinBanner4" );
        }

    }

    /**
     * For interstitials only: notifies the interface, sends the success event to GameAnalytics and
     * Singular through callFlurry, and tags the event as on-resume, continue or in-game.
     */
    @Override
    public void onAdDisplayed(final MaxAd ad) {
        if (interstitial1.equals(ad.getAdUnitId())) {
            iAppLovinAds.nativeInterstitialOpen();

            Map<String, String> params = new HashMap<>();
            params.put("Int_Number", "AppLovinMaxInterstitial");
            callFlurry ("InterstitialShowSuccessfully", params);

            // An on-resume show is reported once and then clears the shared AdManager flag, so the
            // next interstitial from any unit falls back to the Cont or InGame tag.
            if(AdManager.onResumeInterstitial){
                    AnalyticsCall("Int_ShowSuccessfully_OnResume:Aplovin int1");
                AdManager.onResumeInterstitial = false;
            }else{
                if(firstTimeLoadAppLovinMax){
                    AnalyticsCall("Int_ShowSuccessfully_Cont:Aplovin int1");
                }else{
                    AnalyticsCall("Int_ShowSuccessfully_InGame:Aplovin int1");
                }
            }


        }

        if (interstitial2.equals(ad.getAdUnitId())) {
            iAppLovinAds.nativeInterstitialOpen();

            Map<String, String> params = new HashMap<>();
            params.put("Int_Number", "AppLovinMaxInterstitial2");
            callFlurry ("InterstitialShowSuccessfully", params);


            if(AdManager.onResumeInterstitial){
                AnalyticsCall("Int_ShowSuccessfully_OnResume:Aplovin int2");
                AdManager.onResumeInterstitial = false;
            }else{
                if(firstTimeLoadAppLovinMax){
                    AnalyticsCall("Int_ShowSuccessfully_Cont:Aplovin int2");
                }else{
                    AnalyticsCall("Int_ShowSuccessfully_InGame:Aplovin int2");
                }
            }


        }

        // Units 3 and 4 also require their MaxInterstitialAd to exist before the id is compared,
        // both here and in onAdHidden and onAdLoadFailed.
        if (interstitialAd3 != null && interstitial3.equals(ad.getAdUnitId())) {
            iAppLovinAds.nativeInterstitialOpen();

            Map<String, String> params = new HashMap<>();
            params.put("Int_Number", "AppLovinMaxInterstitial3");
            callFlurry ("InterstitialShowSuccessfully", params);


            if(AdManager.onResumeInterstitial){
                AnalyticsCall("Int_ShowSuccessfully_OnResume:Aplovin int3");
                AdManager.onResumeInterstitial = false;
            }else{
                if(firstTimeLoadAppLovinMax){
                    AnalyticsCall("Int_ShowSuccessfully_Cont:Aplovin int3");
                }else{
                    AnalyticsCall("Int_ShowSuccessfully_InGame:Aplovin int3");
                }
            }


        }

        if (interstitialAd4 != null && interstitial4.equals(ad.getAdUnitId())) {
            iAppLovinAds.nativeInterstitialOpen();

            Map<String, String> params = new HashMap<>();
            params.put("Int_Number", "AppLovinMaxInterstitial4");
            callFlurry ("InterstitialShowSuccessfully", params);


            if(AdManager.onResumeInterstitial){
                AnalyticsCall("Int_ShowSuccessfully_OnResume:Aplovin int4");
                AdManager.onResumeInterstitial = false;
            }else{
                if(firstTimeLoadAppLovinMax){
                    AnalyticsCall("Int_ShowSuccessfully_Cont:Aplovin int4");
                }else{
                    AnalyticsCall("Int_ShowSuccessfully_InGame:Aplovin int4");
                }
            }


        }


        if (rewardedVideo1.equals(ad.getAdUnitId())) {


        }
        if (rewardedVideo2.equals(ad.getAdUnitId())) {


        }

        if (rewardedVideo3.equals(ad.getAdUnitId())) {


        }
        if (rewardedVideo4.equals(ad.getAdUnitId())) {


        }
    }

    /**
     * Closing any interstitial stamps AdManager.lasttime and immediately requests a replacement
     * for the same unit.
     */
    @Override
    public void onAdHidden(final MaxAd ad) {

        if (interstitial1.equals(ad.getAdUnitId())) {
            iAppLovinAds.nativeInterstitialClose();
            // This timestamp is written in all four interstitial branches with the current
            // wall-clock milliseconds.
            AdManager.lasttime = System.currentTimeMillis();
            loadAppLovinInterstitial();
        }

        if (interstitial2.equals(ad.getAdUnitId())) {
            iAppLovinAds.nativeInterstitialClose();
            AdManager.lasttime = System.currentTimeMillis();
            loadAppLovinInterstitial2();
        }

        if (interstitialAd3 != null && interstitial3.equals(ad.getAdUnitId())) {
            iAppLovinAds.nativeInterstitialClose();
            AdManager.lasttime = System.currentTimeMillis();
            loadAppLovinInterstitial3();
        }

        if (interstitialAd4 != null && interstitial4.equals(ad.getAdUnitId())) {
            iAppLovinAds.nativeInterstitialClose();
            AdManager.lasttime = System.currentTimeMillis();
            loadAppLovinInterstitial4();
        }


        // Rewarded units are reloaded directly with loadAd, and banners are reloaded through their
        // load methods, whenever the SDK reports them hidden.
        if (rewardedVideo1.equals(ad.getAdUnitId())) {
            rewardedAd.loadAd();
        }
        if (rewardedVideo2.equals(ad.getAdUnitId())) {
            rewardedAd2.loadAd();
        }

        if (banner1.equals(ad.getAdUnitId())) {
            loadAppLovinBanner();
        }

        if (banner2.equals(ad.getAdUnitId())) {
            loadAppLovinBanner2();
        }

        if (rewardedVideo3.equals(ad.getAdUnitId())) {
            rewardedAd3.loadAd();
        }
        if (rewardedVideo4.equals(ad.getAdUnitId())) {
            rewardedAd4.loadAd();
        }

        if (banner3.equals(ad.getAdUnitId())) {
            loadAppLovinBanner3();
        }

        if (banner4.equals(ad.getAdUnitId())) {
            loadAppLovinBanner4();
        }

    }

    /**
     * Records the failure for the matching unit and then schedules one shared retry pass for
     * everything still unloaded.
     */
    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error){
        // Shared counter. Failures 1 to 6 since the last success schedule a retry pass, and the
        // seventh does not. Because every failing unit increments it, several units failing
        // together use up the budget quickly.
        retryAttempt++;

        if (interstitial1.equals(adUnitId)) {
            isAppLovinIntLoaded = false;
            // Stores the error code for SendAdInfo before the analytics event is sent.
            HandleInterstitialFailedToLoad(error, 1);
            Loge("onAdLoadFailed: AppLovinInterstitial" );
            if(firstTimeLoadAppLovinMax){
                AnalyticsCall("Int_FailedToLoad_Cont:Aplovin int1");
            }else{
                AnalyticsCall("Int_FailedToLoad_InGame:Aplovin int1");
            }
        }

        if (interstitial2.equals(adUnitId)) {
            isAppLovinIntLoaded2 = false;
            Loge("onAdLoadFailed: AppLovinInterstitial2" );
            HandleInterstitialFailedToLoad(error, 2);
            if(firstTimeLoadAppLovinMax){
                AnalyticsCall("Int_FailedToLoad_Cont:Aplovin int2");
            }else{
                AnalyticsCall("Int_FailedToLoad_InGame:Aplovin int2");
            }
        }

        if (interstitialAd3 != null && interstitial3.equals(adUnitId)) {
            isAppLovinIntLoaded3 = false;
            Loge("onAdLoadFailed: AppLovinInterstitial3" );
            HandleInterstitialFailedToLoad(error, 3);
            if(firstTimeLoadAppLovinMax){
                AnalyticsCall("Int_FailedToLoad_Cont:Aplovin int3");
            }else{
                AnalyticsCall("Int_FailedToLoad_InGame:Aplovin int3");
            }
        }

        if (interstitialAd4 != null && interstitial4.equals(adUnitId)) {
            isAppLovinIntLoaded4 = false;
            Loge("onAdLoadFailed: AppLovinInterstitial4" );
            HandleInterstitialFailedToLoad(error, 4);
            if(firstTimeLoadAppLovinMax){
                AnalyticsCall("Int_FailedToLoad_Cont:Aplovin int4");
            }else{
                AnalyticsCall("Int_FailedToLoad_InGame:Aplovin int4");
            }
        }



        if (rewardedVideo1.equals(adUnitId)) {
            Loge("onAdLoadFailed: AppLovinRewarded" );
            appLovinRewarded1= false;
        }

        if (rewardedVideo2.equals(adUnitId)) {
            Loge("onAdLoadFailed: AppLovinRewarded2" );
            appLovinRewarded2= false;
        }

        if (banner1.equals(adUnitId)) {
            isAppLovinBannerLoaded = false;
            Loge("onAdLoadFailed: AppLovinBanner1" );
        }

        if (banner2.equals(adUnitId)) {
            isAppLovinBannerLoaded2 = false;
            Loge("onAdLoadFailed: AppLovinBanner2" );
        }

        if (rewardedVideo3.equals(adUnitId)) {
            Loge("onAdLoadFailed: AppLovinRewarded3" );
            appLovinRewarded3= false;
        }

        if (rewardedVideo4.equals(adUnitId)) {
            Loge("onAdLoadFailed: AppLovinRewarded4" );
            appLovinRewarded4= false;
        }

        if (banner3.equals(adUnitId)) {
            isAppLovinBannerLoaded3 = false;
            Loge("onAdLoadFailed: AppLovinBanner3" );
        }

        if (banner4.equals(adUnitId)) {
            isAppLovinBannerLoaded4 = false;
            Loge("onAdLoadFailed: AppLovinBanner4" );
        }


        // Retry everything that is not loaded yet after one minute
        if(retryAttempt < 7) {

            // The pass reloads every interstitial and rewarded unit whose flag is false, whichever
            // unit failed. Banners are reloaded only for the unit whose failure scheduled this
            // pass.
            postDelayedSafe(() -> {
                if(!isAppLovinIntLoaded) {
                    loadAppLovinInterstitial();
                }
                if(!isAppLovinIntLoaded2) {
                    loadAppLovinInterstitial2();
                }
                if(!appLovinRewarded1){
                    rewardedAd.loadAd();
                }
                if(!appLovinRewarded2){
                    rewardedAd2.loadAd();
                }

                // adUnitId is captured from this failure, so each pending pass retries at most the
                // one banner that failed.
                if (banner1.equals(adUnitId)) {
                    loadAppLovinBanner();
                }
                if (banner2.equals(adUnitId)) {
                    loadAppLovinBanner2();
                }

                if(!isAppLovinIntLoaded3) {
                    loadAppLovinInterstitial3();
                }

                if(!appLovinRewarded3){
                    rewardedAd3.loadAd();
                }

                if(!isAppLovinIntLoaded4) {
                    loadAppLovinInterstitial4();
                }

                if(!appLovinRewarded4){
                    rewardedAd4.loadAd();
                }

                if (banner3.equals(adUnitId)) {
                    loadAppLovinBanner3();
                }
                if (banner4.equals(adUnitId)) {
                    loadAppLovinBanner4();
                }



            }, 60000);
        }
    }

    /**
     * Each unit that failed to display is reloaded at once, with no delay and no use of the retry
     * counter.
     */
    @Override
    public void onAdDisplayFailed(final MaxAd ad, final MaxError error){
        // Reload the ad that failed to display
        if (interstitial1.equals(ad.getAdUnitId())) {
            loadAppLovinInterstitial();
        }

        if (interstitial2.equals(ad.getAdUnitId())) {
            loadAppLovinInterstitial2();
        }

        if (interstitialAd3 != null && interstitial3.equals(ad.getAdUnitId())) {
            loadAppLovinInterstitial3();
        }

        if (interstitialAd4 != null && interstitial4.equals(ad.getAdUnitId())) {
            loadAppLovinInterstitial4();
        }


        if (rewardedVideo1.equals(ad.getAdUnitId())) {
            rewardedAd.loadAd();
        }
        if (rewardedVideo2.equals(ad.getAdUnitId())) {
            rewardedAd2.loadAd();
        }

        if (banner1.equals(ad.getAdUnitId())) {
            loadAppLovinBanner();
        }

        if (banner2.equals(ad.getAdUnitId())) {
            loadAppLovinBanner2();
        }

        if (rewardedVideo3.equals(ad.getAdUnitId())) {
            rewardedAd3.loadAd();
        }

        if (rewardedVideo4.equals(ad.getAdUnitId())) {
            rewardedAd4.loadAd();
        }

        if (banner3.equals(ad.getAdUnitId())) {
            loadAppLovinBanner3();
        }

        if (banner4.equals(ad.getAdUnitId())) {
            loadAppLovinBanner4();
        }


    }

    @Override
    public void onAdClicked( final MaxAd ad ) {}
    @Override
    public void onAdCollapsed( final MaxAd ad ) {}
    @Override
    public void onAdExpanded( final MaxAd ad ){}

    /**
     * True when any of the four native slots or any of the four MAX banner units reports loaded.
     * It does not check whether the views are still attached or showable.
     */
    public boolean haveAppLovinBanner(){

        if(isNativeBannerLoaded || isNativeBannerLoaded2 || isNativeBannerLoaded3 || isNativeBannerLoaded4 || isAppLovinBannerLoaded || isAppLovinBannerLoaded2 || isAppLovinBannerLoaded3 || isAppLovinBannerLoaded4){
            return true;
        }else {
            return false;
        }

    }

    /**
     * Forwards every reward to the interface, whichever rewarded unit granted it. The reward
     * amount and type are not passed on.
     */
    @Override
    public void onUserRewarded(final MaxAd ad, final MaxReward reward) {
        // Rewarded ad was displayed and user should receive the reward
        iAppLovinAds.videoRewarded();
    }

    /**
     * Placements 1 to 4 store the error code in their own field. Any other placement number
     * changes nothing.
     */
    public void HandleInterstitialFailedToLoad(MaxError adError, int adPlacement) {
        if (adPlacement == 1) {
            latestInterstitialError = adError.getCode();
        }

        if (adPlacement == 2) {
            latestInterstitialError2 = adError.getCode();
        }

        if (adPlacement == 3) {
            latestInterstitialError3 = adError.getCode();
        }
        if (adPlacement == 4) {
            latestInterstitialError4 = adError.getCode();
        }
    }

    /**
     * Sends at most one FailedShow event per 3500 ms window. The error reason comes from the
     * stored code of the given placement, and placements outside 1 to 4 still close the window
     * without sending anything.
     */
    private void SendAdInfo(int adPlacement) {
        if (!analyticsSent) {
            analyticsSent = true;

            if(adPlacement == 1){
                GameAnalytics.addAdEvent(GAAdAction.FailedShow, GAAdType.Interstitial, "applovin", "INTERSTITIAL_AD_UNIT_ID_1", getLatestAdError(latestInterstitialError));
                Log.e("inter89889LoadAds","SendAdInfo AppLovinMax: " + adPlacement + " Reason: " + getLatestAdError(latestInterstitialError));
            }

            if(adPlacement == 2){
                GameAnalytics.addAdEvent(GAAdAction.FailedShow, GAAdType.Interstitial, "applovin", "INTERSTITIAL_AD_UNIT_ID_2", getLatestAdError(latestInterstitialError2));
                Log.e("inter89889LoadAds","SendAdInfo AppLovinMax: " + adPlacement + " Reason: " + getLatestAdError(latestInterstitialError2));
            }

            if(adPlacement == 3){
                GameAnalytics.addAdEvent(GAAdAction.FailedShow, GAAdType.Interstitial, "applovin", "INTERSTITIAL_AD_UNIT_ID_3", getLatestAdError(latestInterstitialError3));
                Log.e("inter89889LoadAds","SendAdInfo AppLovinMax: " + adPlacement + " Reason: " + getLatestAdError(latestInterstitialError3));
            }

            if(adPlacement == 4){
                GameAnalytics.addAdEvent(GAAdAction.FailedShow, GAAdType.Interstitial, "applovin", "INTERSTITIAL_AD_UNIT_ID_4", getLatestAdError(latestInterstitialError4));
                Log.e("inter89889LoadAds","SendAdInfo AppLovinMax: " + adPlacement + " Reason: " + getLatestAdError(latestInterstitialError4));
            }

            // The gate reopens through postDelayedSafe, so it follows the same activity liveness
            // checks as other delayed tasks.
            postDelayedSafe(() -> analyticsSent = false, 3500);
        }
    }

    /**
     * Maps the listed MAX error codes to GameAnalytics reasons: NoFill, Offline or InternalError.
     * Any other code becomes Unknown, including the default 0 of a placement that never failed.
     */
    private GAAdError getLatestAdError(int errorCode){
        GAAdError result;

        switch (errorCode){
            case -5001:
                result = GAAdError.NoFill;
                break;
            case 204:
                result = GAAdError.NoFill;
                break;
            case -1009:
                result = GAAdError.Offline;
                break;
            case -5209:
                result = GAAdError.InternalError;
                break;
            case -1000:
                result = GAAdError.Offline;
                break;
            case -1001:
                result = GAAdError.Offline;
                break;
            default:
                result = GAAdError.Unknown;
        }

        Log.e("inter89889LoadAds","result handle: " + result);
        return result;
    }

    /**
     * All status messages from the ad flow go to one log tag at error level.
     */
    private void Loge(String msg){
        Log.e("loadAppLovinAds", msg);
    }




    /**
     * Runs on AsyncTask's default serial executor, so calls are processed in order off the calling
     * thread. The same event goes to GameAnalytics as one flattened string and to Singular as a
     * JSON object named by place.
     */
    public void callFlurry(String place, Map<String, String> params) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Pairs are joined with no separator between them. For example, place "P" with
                    // a=1 and b=2 gives "P:a:1b:2", or "P:b:2a:1", since HashMap order is not
                    // fixed.
                    StringBuilder builder = new StringBuilder();
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        builder.append(key).append(":").append(value);
                    }
                    String combinedString = place + ":" + builder.toString();

                    Log.e("eventTest", "comb AppLovinAdManager: " + combinedString);

                    GameAnalytics.addDesignEvent(combinedString);

                    JSONObject eventData = new JSONObject();
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        eventData.put(entry.getKey(), entry.getValue());
                    }

                    Singular.eventJSON(place, eventData);
                } catch (Throwable throwable) {
                    Log.e("eventTest", "throwable AppLovinAdManager");
                }
            }
        });
    }

    /**
     * Runs on the same serial background executor as callFlurry and sends place unchanged as a
     * GameAnalytics design event. Exceptions are logged and dropped.
     */
    public void AnalyticsCall(String place) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    GameAnalytics.addDesignEvent(place);

                    // Only a string with exactly one colon produces the extra log. For example,
                    // "Int_Request_Cont:Aplovin int1" splits into an event name and the action
                    // "Aplovin int1".
                    String[] parts = place.split(":");
                    // Provera da li postoje dva dela
                    if (parts.length == 2) {

                        String eventName = parts[0];
                        String action = parts[1];

                        Log.e("eventTest", " \n---------------------------\n Event name: " + eventName + "\n Action: " + action + "\n---------------------------\n ");
                    }

                } catch (Throwable throwable) {
                    Log.e("eventTest", "throwable AppLovinAdManager");
                }
            }
        });
    }


    /**
     * Switches all later interstitial events from the Cont variants to the InGame variants.
     */
    public void notContuneAds(){
        firstTimeLoadAppLovinMax = false;
    }


    /**
     * Cancels only the tasks tracked in activeHandlers and activeRunnables, then destroys any
     * stored native ads. The untracked reloadBanners handler is not cancelled here.
     */
    public void onDestroy() {
        // Cancel all scheduled tasks and destroy the loaded native ads
        for (int i = 0; i < activeHandlers.size(); i++) {
            // Both lists are index-aligned, so handler i removes exactly runnable i. For
            // postDelayedSafe tasks, that runnable is the wrapper actually posted.
            activeHandlers.get(i).removeCallbacks(activeRunnables.get(i));
        }
        activeHandlers.clear();
        activeRunnables.clear();

        // The loaders themselves stay alive. Only the last loaded ad of each slot is released.
        if (nativeAdLoaderBanner != null && nativeAd != null) {
            nativeAdLoaderBanner.destroy(nativeAd);
        }
        if (nativeAdLoaderBanner2 != null && nativeAd2 != null) {
            nativeAdLoaderBanner2.destroy(nativeAd2);
        }
        if (nativeAdLoaderBanner3 != null && nativeAd3 != null) {
            nativeAdLoaderBanner3.destroy(nativeAd3);
        }
        if (nativeAdLoaderBanner4 != null && nativeAd4 != null) {
            nativeAdLoaderBanner4.destroy(nativeAd4);
        }

        Log.i("AdManager", "\ud83d\udd25 Svi handleri i native oglasi uni\u0161teni!");
    }


    /**
     * Same capped FIFO tracking as postDelayedSafe, but without the activity checks. The raw
     * runnable is posted, so it runs even if the activity has died.
     */
    private void postDelayed(Runnable runnable, long delayMillis) {
        if (activeRunnables.size() >= MAX_SCHEDULED_TASKS) {
            // Removes the oldest task and handler (FIFO)
            activeHandlers.remove(0).removeCallbacks(activeRunnables.remove(0));
            Log.w("AdManager", "\u26a0\ufe0f FIFO: Skinut najstariji task \u2013 broj zadataka: " + activeRunnables.size());
        }

        // Each task gets its own main-thread Handler, which keeps each cancel call in onDestroy
        // and the eviction tied to one specific pair.
        Handler handler = new Handler(Looper.getMainLooper());
        activeHandlers.add(handler);
        activeRunnables.add(runnable);

        handler.postDelayed(runnable, delayMillis);
    }


    /**
     * Thin alias of postDelayedSafe with the same liveness checks.
     */
    private void delay(Runnable task, long delayMs) {
        postDelayedSafe(task, delayMs);
    }

    /**
     * Staggers tasks one second apart, starting at once. For example, three tasks fire at 0, 1000
     * and 2000 ms, each still subject to postDelayedSafe's checks.
     */
    private void loadSequence(Runnable... tasks) {
        long delayStep = 1000; // 1 sekunda razmak
        long delay = 0;
        for (Runnable task : tasks) {
            delay(task::run, delay);
            delay += delayStep;
        }
    }

    /**
     * Declines to schedule anything while the activity is absent, finishing or destroyed. It then
     * tracks the task under the 30-entry cap and runs it on the main thread.
     */
    private void postDelayedSafe(Runnable runnable, long delayMillis) {
        Activity act = getSafeActivity();
        if (act == null || act.isFinishing() || act.isDestroyed()) {
            Log.w("AdManager", "Ne\u0107u da zaka\u017eem task \u2013 Activity je mrtav.");
            return;
        }

        // At 30 tracked entries, the oldest pair is removed and its callback cancelled before the
        // new one is added. That oldest task may already have run, in which case the cancel has no
        // effect.
        if (activeRunnables.size() >= MAX_SCHEDULED_TASKS) {
            activeHandlers.remove(0).removeCallbacks(activeRunnables.remove(0));
            Log.w("AdManager", "\u26a0\ufe0f FIFO: Skinut najstariji task \u2013 broj zadataka: " + activeRunnables.size());
        }

        Handler handler = new Handler(Looper.getMainLooper());

        // The handler posts this wrapper, not the runnable itself, and the wrapper is what is
        // tracked, so onDestroy and the eviction cancel it. The liveness check therefore runs at
        // fire time, when the activity may have died since scheduling.
        Runnable wrapper = () -> {
            Activity liveAct = getSafeActivity();
            if (liveAct != null && !liveAct.isFinishing() && !liveAct.isDestroyed()) {
                runnable.run();
            } else {
                Log.w("AdManager", "\u26d4 Task presko\u010den jer je Activity mrtav.");
            }
        };
        activeHandlers.add(handler);
        activeRunnables.add(wrapper);
        handler.postDelayed(wrapper, delayMillis);
    }


    /**
     * A null view is ignored. Otherwise the change is queued on the UI thread through
     * safeRunOnUiThread.
     */
    private void safeSetVisibility(final View view, final int visibility) {
        if (view == null) return;
        safeRunOnUiThread(() -> view.setVisibility(visibility));
    }

    /**
     * Checks only isFinishing, not isDestroyed. runOnUiThread runs the task immediately when
     * already on the UI thread and posts it otherwise.
     */
    private void safeRunOnUiThread(Runnable runnable) {
        Activity act = activityRef != null ? activityRef.get() : null;
        if (act != null && !act.isFinishing()) {
            act.runOnUiThread(runnable);
        }
    }

    /**
     * Returns the activity only when it is still referenced, not finishing and not destroyed, and
     * null in every other case.
     */
    private Activity getSafeActivity() {
        Activity act = activityRef != null ? activityRef.get() : null;
        return (act == null || act.isFinishing() || act.isDestroyed()) ? null : act;
    }

    /**
     * The exact negation of getSafeActivity's non-null result. Callers use both, so the pair of
     * checks in each method always agrees.
     */
    private boolean isActivityDead() {
        Activity act = activityRef != null ? activityRef.get() : null;
        return act == null || act.isFinishing() || act.isDestroyed();
    }


    /**
     * The result type is inferred at the call site, so a wrong target type fails with a
     * ClassCastException where the result is assigned. A dead activity or a missing id gives null.
     */
    public static <T extends View> T safeFindViewById(WeakReference<Activity> activityRef, int resId) {
        if (activityRef == null) {
            return null;
        }

        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }

        try {
            // findViewById returns null when the id is absent from the current layout. Exceptions
            // from the lookup are logged and turned into null.
            return activity.findViewById(resId);
        } catch (Exception e) {
            Log.e("safeFindViewById", "Failed to find view with ID: " + resId, e);
            return null;
        }
    }



}
