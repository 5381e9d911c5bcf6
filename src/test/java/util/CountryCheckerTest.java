/*
 * Robolectric tests of CountryChecker. They cover an IP lookup against ipwho.is answered through
 * Loopback, its cache in the static field cachedIpCountryAt, the fallback to the SIM country and
 * then to "UN", and the normalising of target codes. Tests that count Loopback requests first call
 * TestHost.newProcess() and expect no cached country or earlier request to be left over.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.unity3d.player.Loopback;
import com.unity3d.player.MainActivity;
import com.unity3d.player.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CountryCheckerTest {

    private static final String HOST = "ipwho.is";

    @Test
    public void ipCountryMatchReachesTheCallerOnTheMainThread() throws Exception {
        MainActivity activity = TestHost.start();
        Loopback.answer(HOST, "{\"success\":true,\"country_code\":\"rs\"}");

        // Both the target and the answer need normalising. The callback logs its result and
        // whether it runs on the main looper, so a single log line checks both the value and the
        // thread.
        CountryChecker.isUserInAnyOfAsync(activity, match -> Log.i("CountryCheckerTest",
                match + " on main " + (Looper.myLooper() == Looper.getMainLooper())), " rs");

        assertTrue(TestHost.awaitLog("CountryCheckerTest", "true on main true"));
    }

    @Test
    public void ipLookupIsCachedForTenMinutes() throws Exception {
        TestHost.newProcess();
        Loopback.answer(HOST, "{\"success\":true,\"country_code\":\"rs\"}");
        assertEquals("RS", CountryChecker.getIpCountry());
        Loopback.answer(HOST, "{\"success\":true,\"country_code\":\"de\"}");
        // The field is reached by reflection, so renaming it breaks this test; null is passed as
        // the target because the field is static.
        Field cachedAt = CountryChecker.class.getDeclaredField("cachedIpCountryAt");
        cachedAt.setAccessible(true);
        long storedAt = cachedAt.getLong(null);

        // Aged by 590,000 ms, just under ten minutes, the entry still serves RS, and only one
        // request has been made.
        cachedAt.setLong(null, storedAt - 590_000L);
        assertEquals("RS", CountryChecker.getIpCountry());
        assertEquals(1, Loopback.requests(HOST).size());

        // At an age of 600,000 ms the entry has expired, so DE is fetched by a second request.
        cachedAt.setLong(null, storedAt - 600_000L);
        assertEquals("DE", CountryChecker.getIpCountry());
        assertEquals(2, Loopback.requests(HOST).size());
    }

    @Test
    public void failedLookupsAreNotCachedAndFallBackToSimThenUnknown() throws Exception {
        TestHost.newProcess();
        Context context = RuntimeEnvironment.getApplication();
        // Trimmed and upper-cased, this gives DE.
        setSimCountry(context, " de ");

        assertEquals("DE", CountryChecker.getSimCountry(context));
        // success false is rejected even though a country_code is present.
        Loopback.answer(HOST, "{\"success\":false,\"country_code\":\"rs\"}");
        assertEquals("DE", CountryChecker.getSimCountry(context));
        Loopback.answer(HOST, "{\"success\":true}");
        assertEquals("DE", CountryChecker.getSimCountry(context));
        // Three calls make three requests, because failed lookups are not cached.
        assertEquals(3, Loopback.requests(HOST).size());

        setSimCountry(context, "");
        assertEquals("UN", CountryChecker.getSimCountry(context));
    }

    @Test
    public void targetsAreNormalisedAndUnknownNeverMatches() throws Exception {
        TestHost.newProcess();
        Context context = RuntimeEnvironment.getApplication();
        setSimCountry(context, "");

        // Blank, null and UN targets leave nothing to match, and the zero count below shows that
        // no lookup is made.
        assertFalse(CountryChecker.isUserInAnyOf(context, " un", " ", null));
        assertFalse(CountryChecker.isUserInAnyOf(context, Collections.emptyList()));
        assertEquals(0, Loopback.requests(HOST).size());

        Loopback.answer(HOST, "{\"success\":true,\"country_code\":\"rs\"}");
        assertTrue(CountryChecker.isUserInAnyOf(context, Arrays.asList("de", " Rs ")));
        assertFalse(CountryChecker.isUserInAnyOf(context, Arrays.asList("de", "un")));
    }

    private static void setSimCountry(Context context, String iso) {
        shadowOf(context.getSystemService(TelephonyManager.class)).setSimCountryIso(iso);
    }
}
