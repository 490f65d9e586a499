package app.support;

/**
 * Process-wide static fields. The defaults hold until something assigns them.
 */
public class SessionState {
    public static boolean ready = false;
    public static boolean fullscreen = false;
    public static String defaultAvatar = null;
    public static String lastPlayedKey = null;
    public static String sessionId = null;
}
