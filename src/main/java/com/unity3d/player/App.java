package com.unity3d.player;

import android.app.Application;

/**
 * The game's Application. Holds the process-wide flags the plug-in code shares.
 */
public class App extends Application {

    /**
     * Set when the player leaves through the cross promotion exit panel.
     */
    public static boolean onResumeFlag = false;

    /**
     * Interstitial show attempts in this session.
     */
    public static int pokusaj_prikaza = 0;
}
