/*
 * Robolectric tests of the AppLovin MAX ad manager singleton inside a started MainActivity.
 * Simulated time, network state and the manager's calls are driven from here. Results are read
 * back through TestHost: the GA and SINGULAR log tags, the manager's loadAppLovinAds lines, native
 * loader lines and the host calls from MainActivity. The tests fix the timing of loads, shows,
 * closes and retries, the order in which units are chosen, the one-minute pacing through
 * AdManager.lasttime, and the cleanup on destroy.
 */
package ads.applovinmax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;

import ads.AdManager;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.unity3d.player.MainActivity;
import com.unity3d.player.R;
import com.unity3d.player.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AppLovinAdManagerTest {

    /**
     * Tags under which TestHost keeps the analytics and revenue lines the manager writes.
     */
    private static final String GA = "GameAnalytics";
    private static final String SINGULAR = "Singular";
    /**
     * One such line is expected for every ad displayed, whether banner or interstitial.
     */
    private static final String REVENUE = "adRevenue AppLovin 0.002 USD";
    /**
     * Native ads are destroyed in unit order 1 to 4; assertions compare whole lists, so the order
     * matters.
     */
    private static final List<String> NATIVE_ADS_DESTROYED = Arrays.asList(
            "destroyed NATIVE_BANNER_AD_UNIT_ID_1", "destroyed NATIVE_BANNER_AD_UNIT_ID_2",
            "destroyed NATIVE_BANNER_AD_UNIT_ID_3", "destroyed NATIVE_BANNER_AD_UNIT_ID_4");

    /**
     * Captured on the first setOnline call, so that call must be made while still online; later
     * calls restore this same object.
     */
    private NetworkInfo network;

    private static AppLovinAdManager ads() {
        return AppLovinAdManager.getInstance();
    }

    private void setOnline(boolean online) {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        if (network == null) network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(online ? network : null);
    }

    /** The interstitial the manager chose to show, as it logs it: "int 1 show" and so on. */
    private static int shows(int unit) {
        return TestHost.count("loadAppLovinAds", "int " + unit + " show");
    }

    private static List<String> failedShows() {
        // Keeps only GA lines that start with "ad FailedShow", in logged order.
        return TestHost.logs(GA).stream().filter(m -> m.startsWith("ad FailedShow")).collect(Collectors.toList());
    }

    private static int blackOverlay(MainActivity activity) {
        // black_ad covers the screen from the show call until some time before 3.5 s later.
        return activity.findViewById(R.id.black_ad).getVisibility();
    }

    @Test
    public void setUpLoadsInterstitialsAndBannersAtOnceAndRewardedFromThreeSeconds() throws Exception {
        TestHost.start();
        // Right after start, nothing has answered yet.
        assertFalse(ads().haveAppLovinIntestitial());
        assertFalse(ads().haveAppLovinBanner());

        TestHost.idle(1000);
        for (int unit = 1; unit <= 4; unit++) {
            // Each of the four interstitial units logs a request and a load within the first
            // second.
            assertTrue(TestHost.awaitLog(GA, "design Int_Request_Cont:Aplovin int" + unit));
            assertTrue(TestHost.awaitLog(GA, "design Int_Loaded_Cont:Aplovin int" + unit));
        }
        assertTrue(ads().haveAppLovinIntestitial());
        assertTrue(ads().haveAppLovinBanner());

        TestHost.idle(2500); // rewarded 1 is asked for at 3 s and answers at 4 s
        // At 3.5 s the rewarded answer is still due; by 4.5 s it has arrived.
        assertFalse(ads().haveAppLovinVideo());
        TestHost.idle(1000);
        assertTrue(ads().haveAppLovinVideo());
    }

    @Test
    public void showInterstitialCoversOpensAfterTwoSecondsClosesStampsAndReloads() throws Exception {
        MainActivity activity = TestHost.start();
        TestHost.idle(1000);

        // Passing false keeps the one-minute pacing, which allows a show at this point.
        ads().showInterstitial(false);
        assertEquals(View.VISIBLE, blackOverlay(activity));
        assertTrue(TestHost.awaitLog(GA, "design InterstitialShowAttempt:NumberOfAttempts:ShowPerSession:1"));
        TestHost.idle(1999);
        // The open arrives exactly two seconds after the call: not at 1 999 ms, and yes at 2 000
        // ms.
        assertFalse(TestHost.hostCalls().contains("nativeInterstitialOpen()"));
        TestHost.idle(1);
        assertTrue(TestHost.hostCalls().contains("nativeInterstitialOpen()"));
        TestHost.idle(1500);
        // By 3.5 s after the call the cover is gone.
        assertEquals(View.GONE, blackOverlay(activity));

        long beforeClose = System.currentTimeMillis();
        // The close and the lasttime stamp have both happened by 7 s after the show call (2 000 +
        // 1 500 + 3 500).
        TestHost.idle(3500);
        assertTrue(TestHost.hostCalls().contains("nativeInterstitialClose()"));
        assertTrue(AdManager.lasttime >= beforeClose);
        assertTrue(AdManager.lasttime <= System.currentTimeMillis());

        // A closed interstitial is loaded again within one second, which adds one onAdLoaded line.
        int loaded = TestHost.count("loadAppLovinAds", "onAdLoaded: AppLovinInterstitial");
        TestHost.idle(1000);
        assertEquals(loaded + 1, TestHost.count("loadAppLovinAds", "onAdLoaded: AppLovinInterstitial"));
    }

    @Test
    public void showBannerAlternatesMaxAndNativeHideClearsNativeAndReloadRebuildsNative() throws Exception {
        MainActivity activity = TestHost.start();
        ViewGroup maxBanners = activity.findViewById(R.id.bannerView);
        ViewGroup nativeBanner = activity.findViewById(R.id.native_bottom_banner);
        TestHost.idle(1000);

        ads().showBanner();
        // The first banner shown is MAX banner 1, placed in bannerView.
        assertTrue(maxBanners.getChildAt(0) instanceof MaxAdView);
        ads().showBanner(); // MAX banner 1 is on screen already: native banner 1 comes next
        assertTrue(nativeBanner.getChildAt(0) instanceof MaxNativeAdView);

        ads().hideBanner();
        assertEquals(0, nativeBanner.getChildCount());
        // hideBanner empties the native container but leaves the MAX banner attached as its one
        // child.
        assertEquals(1, maxBanners.getChildCount());

        ads().reloadBanners();
        // The reload destroys all four native ads, in unit order.
        assertEquals(NATIVE_ADS_DESTROYED, TestHost.logs("MaxNativeAdLoader"));
        ads().showBanner(); // native banner 1 is not loaded again yet: MAX banner 2
        // MAX banners pile up in bannerView, which now has two children.
        assertEquals(2, maxBanners.getChildCount());
        assertEquals(0, nativeBanner.getChildCount());
        // 1.3 s is enough for native banner 1 to load again.
        TestHost.idle(1300);
        ads().showBanner();
        assertTrue(nativeBanner.getChildAt(0) instanceof MaxNativeAdView);
    }

    @Test
    public void rewardedShowsInOrderRewardsAndReloadsOnCloseOutfitUnitHasNone() throws Exception {
        TestHost.start();
        // By 4.7 s all four rewarded units are ready.
        TestHost.idle(4700);

        for (int round = 1; round <= 2; round++) {
            for (int unit = 1; unit <= 4; unit++) {
                // Units are used in order 1 to 4; the manager's last log line names the one shown.
                ads().showVideoRewarded();
                List<String> logs = TestHost.logs("loadAppLovinAds");
                assertEquals("rewarded " + unit, logs.get(logs.size() - 1));
            }
            // All four stay used up until they close and reload.
            assertFalse(ads().haveAppLovinVideo());
            TestHost.idle(6000); // each closes after 5 s, rewarded, and is loaded again
            assertEquals(4 * round, TestHost.countCalls("videoRewarded()"));
        }

        // The outfit unit never has an ad, so its show grants no reward and the count stays at 8.
        assertFalse(ads().haveAppLovinOutfitVideo());
        ads().showOutfitVideoRewarded();
        TestHost.idle(5000);
        assertEquals(8, TestHost.countCalls("videoRewarded()"));
    }

    @Test
    public void failedLoadsAreReportedRetriedAfterAMinuteAndNamedOfflineOnAFailedShow() throws Exception {
        TestHost.start();
        setOnline(false);
        TestHost.idle(1000);
        // One offline second makes the start-up loads fail; the network is back before any retry.
        setOnline(true);
        assertTrue(TestHost.awaitLog(GA, "design Int_FailedToLoad_Cont:Aplovin int1"));

        // The failed show is reported with the reason from the last load error, here Offline.
        ads().showInterstitial(true);
        assertEquals(Arrays.asList("ad FailedShow Interstitial applovin INTERSTITIAL_AD_UNIT_ID_1 Offline"), failedShows());
        assertFalse(ads().haveAppLovinIntestitial());
        // The retry comes about a minute after the failure; 61 s leaves room for it.
        TestHost.idle(61000);
        assertTrue(ads().haveAppLovinIntestitial());
    }

    @Test
    public void revenueGoesToSingularEventsToBothAndDestroyFreesNativeAds() throws Exception {
        TestHost.start();
        TestHost.idle(1000);

        ads().showBanner();
        // A banner display yields one revenue line.
        assertEquals(1, TestHost.count(SINGULAR, REVENUE));
        ads().showInterstitial(true);
        assertTrue(TestHost.awaitLog(GA, "design InterstitialShowAttempt:NumberOfAttempts:ShowPerSession:1"));
        // The attempt goes to both tags, with SINGULAR given the parameters as JSON.
        assertTrue(TestHost.awaitLog(SINGULAR, "event InterstitialShowAttempt {\"NumberOfAttempts\":\"ShowPerSession:1\"}"));
        assertTrue(TestHost.awaitLog(GA, "design Int_ShowAttempt_Cont:Aplovin int1"));
        TestHost.idle(2000);
        // The interstitial, displayed two seconds after the call, adds the second revenue line.
        assertEquals(2, TestHost.count(SINGULAR, REVENUE));
        assertTrue(TestHost.awaitLog(SINGULAR, "event InterstitialShowSuccessfully {\"Int_Number\":\"AppLovinMaxInterstitial\"}"));

        ads().onDestroy();
        assertEquals(NATIVE_ADS_DESTROYED, TestHost.logs("MaxNativeAdLoader"));
    }

    /**
     * A show asked for before the activity is rebuilt is cancelled by onDestroy, not run in the new
     * activity.
     */
    @Test
    public void onDestroyCancelsPendingTasks() throws Exception {
        TestHost.newProcess();
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        TestHost.idle(1000);
        ads().showInterstitial(true); // shows in 2 s

        // recreate destroys the activity, which runs AppLovinAdManager.onDestroy, and then builds
        // a new one.
        game.recreate();
        TestHost.idle(5000);
        // Well past the two-second mark, no open has arrived.
        assertFalse(TestHost.hostCalls().contains("nativeInterstitialOpen()"));
    }

    @Test
    public void theFirstReadyInterstitialShowsAndAMissIsReportedAtMostOncePerThreeAndAHalfSeconds() throws Exception {
        TestHost.start();
        TestHost.idle(1000);

        // No interstitial closes within these six seconds, so each call takes the lowest-numbered
        // unit still ready: 1, then 2, 3 and 4.
        for (int unit = 1; unit <= 4; unit++) {
            ads().showInterstitial(true);
            assertEquals(1, shows(unit));
            TestHost.idle(2000);
        }
        // unit 1 missed at 2 s (reported), 1-2 at 4 s (within 3.5 s: not), 1-3 at 6 s; no load error: Unknown
        String missed = "ad FailedShow Interstitial applovin INTERSTITIAL_AD_UNIT_ID_1 Unknown";
        assertEquals(Arrays.asList(missed, missed), failedShows());
    }

    @Test
    public void showInterstitialWaitsAMinuteAfterTheLastCloseUnlessStart() throws Exception {
        MainActivity activity = TestHost.start();
        TestHost.idle(1000);

        // 50 s since the last close is under the minute: false is refused, while true skips the
        // pacing.
        AdManager.lasttime = System.currentTimeMillis() - 50_000;
        ads().showInterstitial(false);
        assertEquals(View.GONE, blackOverlay(activity));
        ads().showInterstitial(true);
        assertEquals(View.VISIBLE, blackOverlay(activity));

        // Waits for the first show's cover to clear, so a visible cover below can only come from
        // the second show.
        TestHost.idle(3500);
        // Exactly 60 000 ms meets the >= in adsTimer, so the show goes ahead.
        AdManager.lasttime = System.currentTimeMillis() - 60_000;
        ads().showInterstitial(false);
        assertEquals(View.VISIBLE, blackOverlay(activity));
    }

    @Test
    public void showInterstitialOfflineShowsNothingAndCountsNoAttempt() throws Exception {
        MainActivity activity = TestHost.start();
        TestHost.idle(1000);

        // Offline there is no cover, no open and no attempt counted.
        setOnline(false);
        ads().showInterstitial(true);
        TestHost.idle(3000);
        assertEquals(View.GONE, blackOverlay(activity));
        assertFalse(TestHost.hostCalls().contains("nativeInterstitialOpen()"));

        setOnline(true);
        ads().showInterstitial(true);
        // The attempt log reads 1, so only the online call was counted.
        assertEquals(Arrays.asList("Broj pokusaja: 1"), TestHost.logs("prikazeReklame"));
    }

    @Test
    public void loadFailureRetriesShareCountersWithLimitsAndAnyLoadResetsTheSweepCounter() throws Exception {
        TestHost.start();
        setOnline(false);
        TestHost.idle(1000); // 8 MAX failures (interstitials, banners) and 4 native ones
        setOnline(true);
        TestHost.idle(61000);

        // six sweeps, for failures 1-6 of the shared counter, each load interstitial 1 again
        assertEquals(6, TestHost.count("loadAppLovinAds", "onAdLoaded: AppLovinInterstitial"));
        // native failures 1-3 retried, the fourth (unit 4) not
        ads().reloadBanners();
        assertEquals(NATIVE_ADS_DESTROYED.subList(0, 3), TestHost.logs("MaxNativeAdLoader"));

        // the loads reset the sweep counter: the next failures schedule sweeps again
        for (int unit = 1; unit <= 4; unit++) ads().showVideoRewarded();
        setOnline(false);
        TestHost.idle(6000); // closed at 5 s, reloads fail at 6 s
        setOnline(true);
        // Right after going online, the failed rewarded reloads have not been retried yet.
        assertFalse(ads().haveAppLovinVideo());
        TestHost.idle(61000);
        // The sweep retry, a minute later, brings them back.
        assertTrue(ads().haveAppLovinVideo());
    }

    @Test
    public void onResumeTagsOneDisplayAndNotContuneAdsSwitchesContToInGame() throws Exception {
        TestHost.start();
        TestHost.idle(1000);

        // The flag tags only the next display; the one after it is tagged Cont again.
        AdManager.onResumeInterstitial = true;
        ads().showInterstitial(true);
        TestHost.idle(2000);
        assertTrue(TestHost.awaitLog(GA, "design Int_ShowSuccessfully_OnResume:Aplovin int1"));
        ads().showInterstitial(true);
        TestHost.idle(2000);
        assertTrue(TestHost.awaitLog(GA, "design Int_ShowSuccessfully_Cont:Aplovin int2"));

        // From here on, attempts, displays and later requests and loads are tagged InGame instead
        // of Cont.
        ads().notContuneAds();
        ads().showInterstitial(true);
        TestHost.idle(2000);
        assertTrue(TestHost.awaitLog(GA, "design Int_ShowAttempt_InGame:Aplovin int3"));
        assertTrue(TestHost.awaitLog(GA, "design Int_ShowSuccessfully_InGame:Aplovin int3"));
        // Interstitial 1 was asked for at 1 s, so it has closed by 8 s and has reloaded by 9 s,
        // when this idle ends.
        TestHost.idle(2000); // interstitial 1 closes and loads again
        assertTrue(TestHost.awaitLog(GA, "design Int_Request_InGame:Aplovin int1"));
        assertTrue(TestHost.awaitLog(GA, "design Int_Loaded_InGame:Aplovin int1"));
    }
}
