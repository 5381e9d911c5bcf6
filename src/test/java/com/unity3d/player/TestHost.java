/*
 * Shared helpers for the tests. newProcess puts static state back to its starting values, start
 * builds the activity on top of that, and the readers turn Robolectric's captured log into lists
 * of messages. What the game receives is read from the log under MainActivity.HOST_TAG, so every
 * check is on message text. await and awaitLog poll while draining the main looper, for results
 * that are produced on other threads.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import ads.AdManager;
import ads.applovinmax.AppLovinAdManager;
import com.android.billingclient.api.StandInStore;
import com.google.android.play.core.appupdate.AppUpdateManager;
import lanvitec.LanviTecManager;
import selling.SellingManager;
import util.CountryChecker;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the game's activity as the host does, with the process state of a new process, and
 * reads what the game would have received.
 */
public final class TestHost {

    private TestHost() {
    }

    /** The statics a new process starts with; Robolectric keeps them from one test to the next. */
    public static void newProcess() throws Exception {
        // Private statics are cleared by reflection, so the next getInstance builds new singletons
        // and the IP-country lookup runs again instead of using its cache.
        setStatic(LanviTecManager.class, "singleton", null);
        setStatic(AppLovinAdManager.class, "singleton", null);
        setStatic(SellingManager.class, "instance", null);
        setStatic(CountryChecker.class, "cachedIpCountry", null);
        setStatic(CountryChecker.class, "cachedIpCountryAt", 0L);
        AppLovinAdManager.connectionFlag = new MutableLiveData<>();
        AdManager.lasttime = 0L;
        AdManager.onResumeInterstitial = false;
        App.onResumeFlag = false;
        App.pokusaj_prikaza = 0;
        AppUpdateManager.offerUpdate();
        // Clears payNext, so a payment armed by an earlier test does not carry over into this one.
        setStatic(StandInStore.class, "payNext", false);
        // Runs after the statics and clears scripted answers, so a test must script Loopback after
        // calling newProcess.
        Loopback.reset();
    }

    public static MainActivity start() throws Exception {
        newProcess();
        // setup drives create, start, postCreate, resume and visible, so the activity is fully
        // shown when this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Lets the main looper run for this much time. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The calls the game received, as "method(value)". */
    public static List<String> hostCalls() {
        return logs(MainActivity.HOST_TAG);
    }

    /** How many times the game received this call. */
    public static int countCalls(String call) {
        return count(MainActivity.HOST_TAG, call);
    }

    public static int count(String tag, String message) {
        // Counts whole-message matches only. The log is not cleared by start, so within one test
        // the counts add up across several starts.
        return Collections.frequency(logs(tag), message);
    }

    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        // Messages come back in logging order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }

    /** Waits for work on other threads (analytics, links) to log this line, running the main looper meanwhile. */
    public static boolean awaitLog(String tag, String message) throws InterruptedException {
        return await(() -> logs(tag).contains(message));
    }

    /** Waits, bounded, until this holds, running the main looper meanwhile. */
    public static boolean await(BooleanSupplier done) throws InterruptedException {
        // 100 rounds with a 50 ms sleep each bound the wait at roughly five seconds plus the
        // looper work.
        for (int i = 0; i < 100; i++) {
            // The looper is drained before each check, so callbacks posted back from other threads
            // run before the condition is tested.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        // A timeout is returned as false rather than thrown, and callers assert on it.
        return false;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // A null target is what reaches a static field; for the long field, the 0L passed in
        // unboxes into it.
        field.set(null, value);
    }
}
