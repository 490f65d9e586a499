/*
 * Handles a thread's uncaught exceptions by turning the crash into a report, logging it, appending
 * it to a file in external cache storage, and then passing the crash on. It first formats the full
 * stack trace of the thrown exception. It then walks to the innermost cause and sends that cause's
 * top frame and trace to MainActivity.companion.reportCrash. Next it builds the report, logs and
 * flushes it, and writes it to disk. Last, it hands control to the handler given at construction,
 * or ends the process when that handler is null.
 */
package app.crash;

import android.content.Context;

import com.norviza.ttchat.MainActivity;

import app.shared.kit.base.util.FileUtils;
import app.log.Logger;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final Companion companion = new Companion(null);
    public final Context context;
    /**
     * May be null; in that case uncaughtException ends the process itself with System.exit(0)
     * instead of delegating.
     */
    public final Thread.UncaughtExceptionHandler defaultHandler;

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * context must be non-null (checked here), since saveToFile reads its external cache dirs; the
     * previous handler may be null.
     */
    public CrashHandler(Context context, Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        this.defaultHandler = uncaughtExceptionHandler;
    }

    /**
     * Builds the report as newline, "version code: ", "3.19.5" followed directly by 16715 with no
     * separator (giving "3.19.516715"), newline, the current Date's toString, newline, then the
     * given stack text.
     */
    public final String buildReport(Throwable ex, String stack) {
        StringBuilder stackBuilder = new StringBuilder(300).append("\n").append("version code: ").append("3.19.5").append(16715).append("\n").append(new Date().toString()).append("\n").append(stack);
        String report = stackBuilder.toString();
        Intrinsics.checkNotNullExpressionValue(report, "stackBuilder.toString()");
        return report;
    }

    /**
     * Captures what printStackTrace prints, which includes each chained "Caused by" section, as
     * one string.
     */
    public final String stackTraceToString(Throwable ex) {
        StringWriter stringWriter = new StringWriter();
        ex.printStackTrace(new PrintWriter(stringWriter));
        String trace = stringWriter.toString();
        Intrinsics.checkNotNullExpressionValue(trace, "sw.toString()");
        return trace;
    }

    // Appends the report to logs/UncaughtException.txt in the first existing external cache dir.
    public final void saveToFile(String report) {
        try {
            File[] externalCacheDirs = this.context.getExternalCacheDirs();
            if (externalCacheDirs != null) {
                int length = externalCacheDirs.length;
                int index = 0;
                File file;
                // Linear search for the first cache dir that exists; if none exists, file stays
                // null and nothing is written.
                while (true) {
                    if (index >= length) {
                        file = null;
                        break;
                    }
                    file = externalCacheDirs[index];
                    if (file.exists()) {
                        break;
                    }
                    index++;
                }
                if (file != null) {
                    String logDir = file + "/logs";
                    File logDirFile = new File(logDir);
                    if (!logDirFile.exists()) {
                        logDirFile.mkdirs();
                    }
                    Logger.INSTANCE.info("AppDefaultUEH", "path = " + logDir);
                    FileUtils.writeText(logDir + "/UncaughtException.txt", report, true);
                }
            }
        } catch (Exception e) {
            Logger.INSTANCE.error("AppDefaultUEH", "writeException failed, ", e);
        }
    }

    @Override // java.lang.Thread.UncaughtExceptionHandler
    public void uncaughtException(Thread thread, Throwable ex) {
        Intrinsics.checkNotNullParameter(thread, "thread");
        Intrinsics.checkNotNullParameter(ex, "ex");
        // The report carries the trace of the outermost exception, while reportCrash below gets
        // the innermost cause's trace.
        String trace = stackTraceToString(ex);
        // Walk down to the innermost cause.
        Throwable cause;
        // Starts from ex itself, so a crash without a cause is reported as it is.
        for (cause = ex; (cause == null ? null : cause.getCause()) != null; cause = cause.getCause()) {
        }
        if (cause != null) {
            StackTraceElement[] stackTrace = cause.getStackTrace();
            Intrinsics.checkNotNullExpressionValue(stackTrace, "st");
            // A cause with an empty stack trace yields null here, so no crash location is reported
            // for it.
            StackTraceElement element = ArraysKt.firstOrNull(stackTrace);
            if (element != null) {
                String className = element.getClassName();
                // Falls back to the file name when the class name is empty, then appends '.' and
                // the method name, e.g. class "com.a.Foo", method "bar" gives "com.a.Foo.bar".
                String location = new StringBuilder().append(className.length() == 0 ? element.getFileName() : className).append('.').append(element.getMethodName()).toString();
                MainActivity.companion.reportCrash(location, stackTraceToString(cause));
            }
        }
        String report = buildReport(ex, trace);
        Logger logger = Logger.INSTANCE;
        // Logging and flushing happen before the file write and before delegation, since the next
        // handler or the exit may end the process.
        logger.log("AppDefaultUEH", report);
        logger.flush();
        saveToFile(report);
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = this.defaultHandler;
        if (uncaughtExceptionHandler != null) {
            uncaughtExceptionHandler.uncaughtException(thread, ex);
        } else {
            System.exit(0);
            // Only runs if System.exit returns instead of halting.
            throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
        }
    }
}
