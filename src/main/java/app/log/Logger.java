package app.log;

import android.util.Log;

import app.analytics.device.ReflectionHelper;

import java.util.HashMap;

public class Logger {
    public static boolean enabled = true;
    public static final HashMap<String, LogListener> listeners = new HashMap<>();

    /**
     * Listeners always get the message first; the platform log is written only when enabled is
     * true and ReflectionHelper did not handle it.
     */
    public static void logException(Exception e) {
        for (LogListener listener : listeners.values()) {
            listener.onLog("EXCEPTION::" + e.getMessage());
        }

        if (enabled) {
            if (!ReflectionHelper.logStackTrace(e)) {
                Log.i("APM.ERROR", e.getMessage());
            }
        }
    }

    /**
     * Same order as logException, with listeners receiving "tag::message".
     */
    public static void logMessage(final String tag, final String message) {
        for (LogListener listener : listeners.values()) {
            listener.onLog(tag + "::" + message);
        }

        if (enabled) {
            if (!ReflectionHelper.logInfo(tag, message)) {
                Log.i(tag, message);
            }
        }
    }
}
