/*
 * Singleton wrapper around a private SharedPreferences file named "default", used to store and
 * read int values.
 */
package app.push.analytic.xm;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class PrefsStore {

    public final static PrefsStore INSTANCE = new PrefsStore();

    public static SharedPreferences prefs;

    /**
     * The first call caches the preferences in a static field, and the Context passed to every
     * later call is ignored.
     */
    public final SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("default", Context.MODE_PRIVATE);
        }
        SharedPreferences sharedPreferences = prefs;
        Intrinsics.checkNotNull(sharedPreferences);
        return sharedPreferences;
    }

    public final void putInt(String key, int value, Context context) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(context, "context");
        SharedPreferences.Editor editor = getPrefs(context).edit();
        Intrinsics.checkNotNullExpressionValue(editor, "getSps(context).edit()");
        editor.putInt(key, value);
        // apply() updates memory at once and writes to disk in the background, so no result or
        // failure is reported to the caller.
        editor.apply();
    }

    public final int getInt(String key, Context context) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(context, "context");
        // A blank key, like a missing one, yields 0, and a blank key is never looked up in
        // storage.
        if (!StringsKt.isBlank(key)) {
            return getPrefs(context).getInt(key, 0);
        }
        return 0;
    }
}
