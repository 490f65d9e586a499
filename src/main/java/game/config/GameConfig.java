package game.config;

/**
 * Process-wide settings kept in static fields. The instance getters and setters read and write
 * those same statics, so a change is seen everywhere at once.
 */
public final class GameConfig {
    public static final GameConfig INSTANCE;

    public static int sdkVersion;
    public static String builtinFilePath;
    public static String jsFilePath;
    public static int maxFrameRate;
    public static String rootPath;

    static {
        GameConfig gameConfig = new GameConfig();
        INSTANCE = gameConfig;
        // Paths start empty rather than null, and the frame rate cap starts at 100. sdkVersion
        // stays 0 until it is set.
        rootPath = "";
        jsFilePath = "";
        builtinFilePath = "";
        maxFrameRate = 100;
    }

    public final String getBuiltinFilePath() {
        return builtinFilePath;
    }

    public final int getSdkVersion() {
        return sdkVersion;
    }

    public final String getJsFilePath() {
        return jsFilePath;
    }

    public final int getMaxFrameRate() {
        return maxFrameRate;
    }

    public final String getRootPath() {
        return rootPath;
    }

    public final void setBuiltinFilePath(String value) {
        builtinFilePath = value;
    }

    public final void setSdkVersion(int value) {
        sdkVersion = value;
    }

    public final void setJsFilePath(String value) {
        jsFilePath = value;
    }

    public final void setMaxFrameRate(int value) {
        maxFrameRate = value;
    }

    public final void setRootPath(String value) {
        rootPath = value;
    }
}
