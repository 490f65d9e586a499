/*
 * Wraps another LogWriter so that no forwarded message body exceeds 2048 characters, apart from a
 * short index prefix. report passes straight through. log either forwards a short message
 * unchanged or makes one delegate.log call per chunk, in order. A long logError message is sent as
 * Error-level chunks through log, and then the throwable follows with an empty message.
 */
package app.logging.adapter;

import app.logging.core.LogLevel;
import app.logging.core.LogWriter;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Splits messages longer than 2048 characters into numbered chunks before passing them on. */
public final class LengthLimitingLogger implements LogWriter {
    private final LogWriter delegate;

    public static final class Companion {
        public Companion() {
        }
    }

    public static final Companion Companion = new Companion();

    public LengthLimitingLogger(@NotNull LogWriter logger) {
        this.delegate = logger;
    }

    @Override
    public void report(int action, @Nullable Object data) {
        this.delegate.report(action, data);
    }

    @Override
    public void log(
            @NotNull LogLevel logLevel,
            @NotNull String tag,
            @NotNull String msg,
            int pid,
            long tid) {
        if (msg.length() <= 2048) {
            this.delegate.log(logLevel, tag, msg, pid, tid);
        } else {
            // chunked cuts fixed 2048-character pieces, with only the last one shorter. For
            // example, a 5000-character message gives 2048, 2048 and 904 characters, logged as
            // "split-0 …", "split-1 …" and "split-2 …".
            Iterable<String> chunks = StringsKt.chunked(msg, 2048);

            int nextIndex = 0;

            for (String chunk : chunks) {
                int index = nextIndex++;

                // Catches the counter wrapping past Integer.MAX_VALUE; throwIndexOverflow throws
                // instead of letting a negative index be logged.
                if (index < 0) {
                    CollectionsKt.throwIndexOverflow();
                }

                this.delegate.log(
                        logLevel,
                        tag,
                        "split-" + index + " " + chunk,
                        pid,
                        tid
                );
            }
        }
    }

    @Override
    public void logError(
            @NotNull String tag,
            @NotNull String msg,
            @NotNull Throwable tr,
            int pid,
            long tid) {
        if (msg.length() <= 2048) {
            this.delegate.logError(tag, msg, tr, pid, tid);
        } else {
            // The throwable goes out once, after all chunks, and its message is left empty so the
            // delegate's error line does not repeat the long text.
            this.log(LogLevel.Error, tag, msg, pid, tid);
            this.delegate.logError(tag, "", tr, pid, tid);
        }
    }
}
