package app.logging.core;

/** Log settings: LogHelper reads the tag and directory, XlogLogger opens its files with the rest. */
public final class LogConfig {
    private final String tag;
    private final String dir;
    private final boolean debug;

    public LogConfig(String tag, String dir, boolean debug) {
        this.tag = tag;
        this.dir = dir;
        this.debug = debug;
    }

    public String getTag() {
        return tag;
    }

    public String getDir() {
        return dir;
    }

    public boolean isDebug() {
        return debug;
    }

    /** null: XlogLogger uses its own key. */
    public String publicKey() {
        return null;
    }

    public LogLevel logLevel() {
        return LogLevel.Verbose;
    }

    public String cacheDir() {
        return dir;
    }

    public String logDir() {
        return dir;
    }

    /** Log collection looks for "main" in the names of the .xlog files. */
    public String namePrefix() {
        return "main";
    }
}
