/*
 * Runs the activity for ten seconds of main-looper time and prints each call the game received, as
 * a manual run that asserts nothing. It skips TestHost.newProcess, so it starts from whatever
 * statics the JVM already holds.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the game's activity under Robolectric, lets the main looper run for ten seconds and
 * prints what the game received. Run it with: mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() {
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        for (String call : TestHost.hostCalls()) System.out.println("game received: " + call);
    }
}
