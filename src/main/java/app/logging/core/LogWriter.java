package app.logging.core;

/** Where log lines are written (logcat, files). pid and tid are the caller's process and thread. */
public interface LogWriter {
    /** A control action: 1 flushes (data: Boolean, synchronously), 2 closes; others are ignored. */
    void report(int action, Object data);

    void log(LogLevel logLevel, String tag, String msg, int pid, long tid);

    void logError(String tag, String msg, Throwable tr, int pid, long tid);
}
