/*
 * Reaches the application through ContextHolder's context and reads system properties through
 * SystemPropertyReader. Wraps named private SharedPreferences files in Store, whose writes all go
 * through apply.
 */
package app.util.lib.base.tools;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import app.device.SystemPropertyReader;
import app.push.analytic.xm.ContextHolder;

/**
 * The application held by ContextHolder, system properties, and SharedPreferences stores by name.
 */
public final class SystemPropertyUtils {

    public static Application getApplication() {
        // The cast throws ClassCastException if the application context is not an Application;
        // getStore depends on this call.
        return (Application) ContextHolder.getAppContext().getApplicationContext();
    }

    public static String get(String key) {
        return SystemPropertyReader.INSTANCE.readSystemProperty(ContextHolder.getAppContext(), key);
    }

    public static Store getStore(String name) {
        // Builds a new Store on each call, but the same name always reaches the same MODE_PRIVATE
        // preferences file.
        return new Store(getApplication().getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public static Store getPreferencesProxy(String name) {
        return getStore(name);
    }

    /**
     * String values of one named SharedPreferences file.
     */
    public static final class Store {
        private final SharedPreferences prefs;

        Store(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public String getString(String key) {
            return prefs.getString(key, null);
        }

        public String getString(String key, String defValue) {
            return prefs.getString(key, defValue);
        }

        public void putString(String key, String value) {
            // apply updates the in-memory values at once and writes to disk asynchronously, so a
            // getString right after sees the new value even before the file is written.
            prefs.edit().putString(key, value).apply();
        }

        public void remove(String key) {
            prefs.edit().remove(key).apply();
        }

        public void clear() {
            prefs.edit().clear().apply();
        }
    }
}
