/*
 * Starts the activity from a fresh process state and runs the main looper for five seconds. It
 * then checks that both promo panels start hidden and that the ads, billing and update parts each
 * reported to the game through the host log.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startSetsEveryPartGoing() throws Exception {
        MainActivity activity = TestHost.start();
        TestHost.idle(5000);

        assertEquals(View.GONE, activity.findViewById(R.id.main_cross_promo_wrapper).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cross_promo_exit).getVisibility());
        assertEquals("Tile Match", ((TextView) activity.findViewById(R.id.cross_title)).getText().toString());

        List<String> calls = TestHost.hostCalls();
        // These are exact counts: each log entry must match the whole string, so a call logged
        // with an argument would not be counted here.
        assertEquals(8, TestHost.countCalls("OnNativeLoaded()"));
        assertEquals(3, TestHost.countCalls("InterstitialLoaded()"));
        assertTrue(calls.contains("deactivateSub()"));
        assertTrue(calls.contains("onNoUpdate()"));
        // The call list is the failure message, so a missing price line shows what did arrive
        // instead.
        assertTrue(calls.toString(), calls.stream().anyMatch(c -> c.startsWith("setPrices(")));
        assertTrue(activity.nativeInterstitial3.showInterstitialIfReady(activity, "start"));
    }
}
