/*
 * Process-wide mutable static fields with no accessors or locking; they start as false or null.
 */
package app.support;

public class SessionState {
    public static boolean isOnMic = false;
    public static boolean isMale = false;
    public static String myNickName = null;
    public static String myAvatarUrl = null;
    public static String myUserId = null;
}
