/*
 * Robolectric tests of the AdMob native full-screen helpers as MainActivity wires them. Each test
 * starts the activity through TestHost and lets simulated time pass so loads can answer. It then
 * drives shows, call-to-action taps, close calls and back presses, and checks view visibility and
 * the host calls logged by toGame. Together they fix three rules: a shown and closed ad is used
 * up, back closes one visible ad per press before any exit panel, and offline loads fail.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.unity3d.player.MainActivity;
import com.unity3d.player.R;
import com.unity3d.player.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeFullScreenAdsTest {

    @Test
    public void nativeInterstitialShowsOpensAndClosesByCallOrBack() throws Exception {
        MainActivity activity = TestHost.start();
        // One simulated second is enough for every start-up load to answer; a test that skips it
        // finds nothing loaded.
        TestHost.idle(1000);

        // True means the ad was loaded and is now visible.
        assertTrue(activity.nativeInterstitial3.showInterstitialIfReady(activity, "game"));
        assertEquals(View.VISIBLE, visibility(activity, R.id.native_fullscreen_interstitial3));
        // Tapping the call-to-action counts as an ad click, which reaches the host as
        // "OnNativeOpened()".
        click(activity, R.id.native_fullscreen_interstitial3, R.id.native_call_to_action);
        assertTrue(TestHost.hostCalls().contains("OnNativeOpened()"));
        activity.nativeInterstitial3.closeNativeAdmob();
        assertEquals(View.GONE, visibility(activity, R.id.native_fullscreen_interstitial3));

        // Three ads are up at once; each back press below is taken by the first visible one in
        // MainActivity's order, so three presses are needed to clear them.
        assertTrue(activity.nativeInterstitial4.showInterstitialIfReady(activity, "game"));
        assertTrue(activity.nativeInterstitial5.showInterstitialIfReady(activity, "game"));
        assertTrue(activity.nativeInterstitial6.showInterstitialIfReady(activity, "game"));
        for (int i = 0; i < 3; i++) activity.onBackPressed();
        assertEquals(View.GONE, visibility(activity, R.id.native_fullscreen_interstitial6));
        // Four closes: one by closeNativeAdmob and three by back, all through the shared
        // InterstitialClosed callback.
        assertEquals(4, TestHost.countCalls("InterstitialClosed()"));
    }

    @Test
    public void nativeRewardedShowsOpensAndClosesByBackNotExitPanel() throws Exception {
        MainActivity activity = TestHost.start();
        TestHost.idle(1000);

        assertTrue(activity.nativeRewarded.showInterstitialIfReady(activity, "reward"));
        click(activity, R.id.native_interstitial_rewarded, R.id.native_call_to_action);
        assertTrue(TestHost.hostCalls().contains("OnNativeOpened()"));
        // The rewarded ad takes this press, so the exit panel checked below stays hidden.
        activity.onBackPressed();
        assertEquals(View.GONE, visibility(activity, R.id.native_interstitial_rewarded));
        assertEquals(View.GONE, activity.findViewById(R.id.cross_promo_exit).getVisibility());

        assertTrue(activity.nativeRewarded2.showInterstitialIfReady(activity, "reward"));
        assertTrue(activity.nativeRewarded3.showInterstitialIfReady(activity, "reward"));
        assertTrue(activity.nativeRewarded4.showInterstitialIfReady(activity, "reward"));
        // Direct closes report just as back presses do, which gives 1 + 3 = 4 closes.
        activity.nativeRewarded2.closeNativeAdmob();
        activity.nativeRewarded3.closeNativeAdmob();
        activity.nativeRewarded4.closeNativeAdmob();
        assertEquals(View.GONE, visibility(activity, R.id.native_interstitial_rewarded4));
        assertEquals(4, TestHost.countCalls("InterstitialClosed()"));
    }

    @Test
    public void nativeOnResumeShowsOpensAndClosesByControlOrBack() throws Exception {
        MainActivity activity = TestHost.start();
        TestHost.idle(1000);

        // On-resume helpers use CallInterstitial where the others use showInterstitialIfReady.
        assertTrue(activity.nativeOnResume.CallInterstitial(activity, "resume"));
        assertEquals(View.VISIBLE, visibility(activity, R.id.native_on_resume_0));
        click(activity, R.id.native_on_resume_0, R.id.native_call_to_action);
        assertTrue(TestHost.hostCalls().contains("OnNativeOpened()"));
        // The layout's close control reaches closeInterstitial through the listener set in the
        // view's constructor.
        click(activity, R.id.native_on_resume_0, R.id.native_close);
        assertEquals(View.GONE, visibility(activity, R.id.native_on_resume_0));

        assertTrue(activity.nativeOnResume2.CallInterstitial(activity, "resume"));
        assertTrue(activity.nativeOnResume3.CallInterstitial(activity, "resume"));
        activity.nativeOnResume2.closeNativeAdmob();
        // nativeOnResume2 is already hidden, so this press falls through to nativeOnResume3.
        activity.onBackPressed();
        assertEquals(View.GONE, visibility(activity, R.id.native_on_resume3));
        // Three closes: the close control, closeNativeAdmob and the back press.
        assertEquals(3, TestHost.countCalls("InterstitialClosed()"));
    }

    @Test
    public void nothingLoadedOrVisibleIsRefusedAndBackOpensExitPanel() throws Exception {
        // No idle here, so no load has answered yet.
        MainActivity activity = TestHost.start();

        assertEquals(View.GONE, visibility(activity, R.id.native_fullscreen_interstitial3));
        assertFalse(activity.nativeInterstitial3.showInterstitialIfReady(activity, "game"));
        assertFalse(activity.nativeRewarded.showInterstitialIfReady(activity, "reward"));
        assertFalse(activity.nativeInterstitial3.onBackPressed());
        assertFalse(activity.nativeRewarded.onBackPressed());
        assertFalse(activity.nativeOnResume.onBackPressed());
        // With no ad taking the key, back reaches the exit panel, which shows instead of the
        // activity finishing.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cross_promo_exit).getVisibility());
    }

    @Test
    public void closedAdIsUsedUpUntilReload() throws Exception {
        MainActivity activity = TestHost.start();
        TestHost.idle(1000);

        assertTrue(activity.nativeInterstitial3.showInterstitialIfReady(activity, "game"));
        activity.nativeInterstitial3.closeNativeAdmob();
        // Closing destroyed the ad, so an immediate second show is refused.
        assertFalse(activity.nativeInterstitial3.showInterstitialIfReady(activity, "game"));
        // Only a fresh load restores it, and it answers within the next simulated second.
        activity.nativeInterstitial3.loadAllInterstitialsOnStart();
        TestHost.idle(1000);
        assertTrue(activity.nativeInterstitial3.showInterstitialIfReady(activity, "game"));

        assertTrue(activity.nativeOnResume.CallInterstitial(activity, "resume"));
        activity.nativeOnResume.closeNativeAdmob();
        // The same holds for the on-resume helper; the refused call is checked without letting
        // time pass.
        assertFalse(activity.nativeOnResume.CallInterstitial(activity, "resume"));
    }

    @Test
    public void offlineLoadFailsThenOnResumeMissLoadsOnceOnline() throws Exception {
        MainActivity activity = TestHost.start();
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // The network is removed before the start-up loads answer, so every one of them fails.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        TestHost.idle(1000);

        // Exactly eight failures carry this text; the other three helpers do not log this exact
        // line.
        assertEquals(8, TestHost.countCalls("OnNativeLoadedFailed(LoadAdError(2, Network error))"));
        assertEquals(0, TestHost.countCalls("InterstitialLoaded()"));
        assertFalse(activity.nativeInterstitial3.showInterstitialIfReady(activity, "game"));

        // Restoring the remembered network object brings the device back online.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // A miss while no ad is ready is refused, but it starts one load.
        assertFalse(activity.nativeOnResume.CallInterstitial(activity, "resume"));
        TestHost.idle(1000);
        // Only one load answers in that second: the one the miss asked for.
        assertEquals(1, TestHost.countCalls("InterstitialLoaded()"));
        assertTrue(activity.nativeOnResume.CallInterstitial(activity, "resume"));
    }

    private static int visibility(MainActivity activity, int viewId) {
        return activity.findViewById(viewId).getVisibility();
    }

    /**
     * performClick returns false when the view has no click listener, so this fails on a control
     * that is not wired.
     */
    private static void click(MainActivity activity, int viewId, int controlId) {
        assertTrue(activity.findViewById(viewId).findViewById(controlId).performClick());
    }
}
