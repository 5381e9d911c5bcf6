/*
 * Keeps process-wide interstitial pacing: whoever closes an interstitial stamps lasttime, and
 * adsTimer compares the clock with it before the next show.
 */
package ads;

/**
 * Interstitial pacing shared by the ad managers.
 */
public class AdManager {

    /**
     * Least time between the close of one interstitial and the next show.
     */
    private static final long ADS_INTERVAL_MS = 60_000L;

    /**
     * When the last interstitial closed, in System.currentTimeMillis() terms; 0 before any.
     */
    public static long lasttime = 0L;

    /**
     * Set by the game before an on-resume show; the next interstitial displayed is tagged with it.
     */
    public static boolean onResumeInterstitial = false;

    /**
     * True once ADS_INTERVAL_MS have passed since lasttime.
     */
    public static boolean adsTimer() {
        // The check is inclusive: exactly 60 000 ms after lasttime already passes, and the initial
        // 0 passes at once on any real clock.
        return System.currentTimeMillis() - lasttime >= ADS_INTERVAL_MS;
    }
}
