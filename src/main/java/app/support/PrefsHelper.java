/*
 * Reads and writes boolean flags in a private preferences file named "floating_ball"; unset keys
 * read as false, and writes are applied asynchronously.
 */
package app.support;

import android.content.Context;

public class PrefsHelper {
    public static boolean getPrefBoolean(Context context, String key) {
        return context.getSharedPreferences("floating_ball", 0).getBoolean(key, false);
    }

    public static void setPrefBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences("floating_ball", 0).edit().putBoolean(key, value).apply();
    }
}
