/*
 * Forwards each record to android.util.Log, choosing the Log method from the level alone, and
 * drops every report call. logError always writes at error level with the throwable's stack trace
 * attached.
 */
package app.logging.adapter;

import android.util.Log;

import app.logging.core.LogLevel;
import app.logging.core.LogWriter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AndroidLogger implements LogWriter {
    /**
     * Discards both the action and the data, so nothing reaches the system log for a report.
     */
    @Override
    public void report(int action, @Nullable Object data) {
    }

    @Override
    public void log(@NotNull LogLevel logLevel, @NotNull String tag, @NotNull String msg, int pid, long tid) {
        // Only logLevel picks the Log method. pid and tid do not change the output.
        switch (logLevel) {
            // A level not matched by any case writes nothing.
            case Verbose:
                Log.v(tag, msg);
                break;
            case Debug:
                Log.d(tag, msg);
                break;
            case Info:
                Log.i(tag, msg);
                break;
            case Warn:
                Log.w(tag, msg);
                break;
            case Error:
                Log.e(tag, msg);
                break;
        }
    }

    /**
     * Like log, this ignores pid and tid; the level is fixed at error.
     */
    @Override
    public void logError(
            @NotNull String tag,
            @NotNull String msg,
            @NotNull Throwable tr,
            int pid,
            long tid) {
        Log.e(tag, msg, tr);
    }
}
