/*
 * Process-wide holder of the current user's profile values and a permission code. The values live
 * in static fields, so the getters and setters on INSTANCE read and write state shared by every
 * caller, including any other instance.
 */
package game.config;

public final class GameConfig {
    public static final GameConfig INSTANCE;

    public static int sex;
    public static String headerUrl;
    public static String openId;
    public static int permissionCode;
    public static String nickName;

    static {
        GameConfig gameConfig = new GameConfig();
        INSTANCE = gameConfig;
        // Texts start empty rather than null, and the permission code starts at 100. sex stays 0
        // until it is set.
        nickName = "";
        openId = "";
        headerUrl = "";
        permissionCode = 100;
    }

    public final String getHeaderUrl() {
        return headerUrl;
    }

    public final int getSex() {
        return sex;
    }

    public final String getOpenId() {
        return openId;
    }

    public final int getPermissionCode() {
        return permissionCode;
    }

    public final String getNickName() {
        return nickName;
    }

    /**
     * Setters accept any value, including null, and the getters then return it as is.
     */
    public final void setHeaderUrl(String value) {
        headerUrl = value;
    }

    public final void setSex(int value) {
        sex = value;
    }

    public final void setOpenId(String value) {
        openId = value;
    }

    public final void setPermissionCode(int value) {
        permissionCode = value;
    }

    public final void setNickName(String value) {
        nickName = value;
    }
}
