/*
 * Creates a random UUID on the first call and stores it in private shared preferences, so every
 * later call returns the same id until the app's data is cleared.
 */
package selling;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class StableUid {
    private static final String PREFS = "singular_prefs";
    private static final String KEY = "stable_uid_v1";

    public static String get(Context ctx) {
        SharedPreferences p = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uid = p.getString(KEY, null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            p.edit().putString(KEY, uid).apply();
        }
        return uid;
    }
}
