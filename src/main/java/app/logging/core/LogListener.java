package app.logging.core;

public interface LogListener {
    void onLog(String tag, String msg, Throwable e);
}
