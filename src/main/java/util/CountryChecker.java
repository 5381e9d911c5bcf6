/*
 * Resolves a two-letter country code for the device, preferring a country looked up from the
 * device's public IP over HTTPS and falling back to the SIM's country ISO. The IP result is kept
 * in two volatile static fields for ten minutes, so repeated checks inside that window make no
 * request. The membership checks normalize the caller's codes, resolve the effective country once
 * and compare. The async variant runs that check on a new thread and delivers the boolean on the
 * main looper. The network path blocks for up to its timeouts, so synchronous callers should stay
 * off the main thread.
 */
package util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.json.JSONObject;

public class CountryChecker {

    private static final String TAG = "CountryChecker";

    // -------------------------------------------------------------
    //  PUBLIC API
    // -------------------------------------------------------------

    /**
     * Returns the user's country.
     * Checks online IP first. Falls back to SIM.
     * Returns "UN" only when both IP & SIM are missing.
     */
    public static String getSimCountry(Context context) {
        // A null here means the lookup failed or returned nothing usable, and such nulls are not
        // cached, so the next call tries the network again.
        String ip = getIpCountryWithCache();
        if (ip != null && !ip.isEmpty()) return ip;

        // getSimCountryPure returns "UN" rather than null or empty when no SIM country is found,
        // so that is the value callers get when both sources fail.
        String sim = getSimCountryPure(context);
        if (sim != null && !sim.isEmpty()) return sim;

        return "UN";
    }

    /**
     * Returns ONLY the SIM country code, or "UN" if not available.
     * No IP check.
     */
    public static String getSimCountryPure(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);

            if (tm != null) {
                String simCountry = tm.getSimCountryIso();

                if (simCountry != null && !simCountry.trim().isEmpty()) {
                    // Example: a SIM ISO of " us " becomes "US"; Locale.ROOT keeps the uppercasing
                    // independent of the device language.
                    return simCountry.trim().toUpperCase(Locale.ROOT);
                }
            }
        } catch (Throwable t) {
            // Any throwable, such as a missing service or a security error, is logged and falls
            // through to "UN".
            Log.w(TAG, "getSimCountryPure() failed: " + t.getMessage());
        }

        return "UN";   // fallback
    }
    /**
     * Returns the online IP country (ISO2), or null.
     */
    public static String getIpCountry() {
        return getIpCountryWithCache();
    }

    /**
     * Returns true if the user's effective country is in ANY of the given ISO2 targets.
     * Effective country = onlineIP if available, else simCountry, else "UN".
     */
    public static boolean isUserInAnyOf(Context context, String... iso2Targets) {
        // Example: targets ("us", " gb ", null, "un") normalize to {US, GB}; an empty set returns
        // false before any lookup happens.
        Set<String> targets = normalizeTargets(iso2Targets);
        if (targets.isEmpty()) return false;

        String effective = getSimCountry(context);

        // Since "UN" is removed from the targets, a device whose country resolves to "UN" never
        // matches.
        if (targets.contains(effective)) {
            Log.d(TAG, "Matched by effective country: " + effective);
            return true;
        }

        // This log line runs both lookups again; the IP one is normally served from the cache
        // filled a moment earlier.
        Log.d(TAG, "No match. IP=" + getIpCountryWithCache()
                + " SIM=" + getSimCountryPure(context) + " targets=" + targets);
        return false;
    }

    /**
     * Same as above, but accepts a Collection of ISO2 codes.
     */
    public static boolean isUserInAnyOf(Context context, Collection<String> iso2Targets) {
        // A null or empty collection returns false without touching the network or the SIM.
        if (iso2Targets == null || iso2Targets.isEmpty()) return false;
        return isUserInAnyOf(context, iso2Targets.toArray(new String[0]));
    }

    /**
     * Async: Performs network IP detection off the main thread.
     */
    public static void isUserInAnyOfAsync(Context context,
                                          Consumer<Boolean> callback,
                                          String... iso2Targets) {

        // With no callback there is nothing to deliver, so no thread is started and no lookup
        // runs.
        if (callback == null) return;

        // Each call starts its own unpooled thread, which may block for the network timeouts.
        new Thread(() -> {
            boolean match = isUserInAnyOf(context, iso2Targets);
            // Posting to the main looper makes the callback run on the UI thread whichever thread
            // called this method.
            new Handler(Looper.getMainLooper()).post(() -> callback.accept(match));
        }, "CountryChecker-Async").start();
    }

    // -------------------------------------------------------------
    //  INTERNAL HELPERS
    // -------------------------------------------------------------
    private static Set<String> normalizeTargets(String... iso2) {
        if (iso2 == null || iso2.length == 0) return Collections.emptySet();
        Set<String> out = new HashSet<>();
        for (String c : iso2) {
            if (c == null) continue;
            String code = c.trim().toUpperCase(Locale.ROOT);
            // Blank codes and "UN" are dropped, and the set removes duplicates such as "us" and
            // "US".
            if (!code.isEmpty() && !"UN".equals(code)) out.add(code);
        }
        return out;
    }

    // -------------------------------------------------------------
    // Online IP Country Detection + Short Cache
    // -------------------------------------------------------------

    private static final String IP_ENDPOINT = "https://ipwho.is/";
    /**
     * Used for both connect and read, so each of those phases waits up to 5000 ms.
     */
    private static final int HTTP_TIMEOUT_MS = 5000;

    private static final long IP_CACHE_TTL_MS = TimeUnit.MINUTES.toMillis(10);
    /**
     * Volatile makes each write visible to other threads, but the country and its timestamp are
     * written separately, not as one unit.
     */
    private static volatile String cachedIpCountry = null;
    private static volatile long cachedIpCountryAt = 0L;

    private static String getIpCountryWithCache() {
        long now = System.currentTimeMillis();

        // Example: a value cached at t=0 is returned while now is below 600000 ms; at 600000 ms or
        // later a fresh fetch runs.
        if (cachedIpCountry != null && (now - cachedIpCountryAt) < IP_CACHE_TTL_MS) {
            return cachedIpCountry;
        }

        String fresh = fetchIpCountryOnce();
        // Only a successful fetch replaces the cache; on failure null is returned even if an
        // expired value is still stored.
        if (fresh != null) {
            cachedIpCountry = fresh;
            cachedIpCountryAt = now;
        }

        return fresh;
    }

    private static String fetchIpCountryOnce() {
        HttpURLConnection conn = null;
        BufferedReader br = null;

        try {
            URL url = new URL(IP_ENDPOINT);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(HTTP_TIMEOUT_MS);
            conn.setReadTimeout(HTTP_TIMEOUT_MS);

            // getResponseCode sends the request and waits for the status line; anything other than
            // 200 is treated as no result.
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "IP lookup HTTP " + code);
                return null;
            }

            br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder(256);

            String line;
            while ((line = br.readLine()) != null) sb.append(line);

            JSONObject json = new JSONObject(sb.toString());
            // The body must carry "success": true; a missing field counts as a failure.
            if (!json.optBoolean("success", false)) return null;

            // A missing or blank country_code yields null, so the caller falls back to the SIM.
            String cc = json.optString("country_code", null);
            if (cc != null && !cc.trim().isEmpty()) {
                return cc.trim().toUpperCase(Locale.ROOT);
            }

            return null;

        } catch (Throwable t) {
            Log.w(TAG, "fetchIpCountryOnce() failed: " + t.getMessage());
            return null;

        } finally {
            // Close errors are swallowed so cleanup cannot replace the value being returned.
            try { if (br != null) br.close(); } catch (Throwable ignored) {}
            try { if (conn != null) conn.disconnect(); } catch (Throwable ignored) {}
        }
    }
}
