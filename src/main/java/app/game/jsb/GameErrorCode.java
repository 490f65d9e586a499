/*
 * Fixed catalogue of result codes, each paired with a message and serialized as a JSON object with
 * "ret" holding the code and "msg" the message. toJsonString just renders toJSONObject as text.
 * SUCCESS is 0, and every failure code is a negative number from -20001 to -20009.
 */
package app.game.jsb;

import org.json.JSONObject;

public enum GameErrorCode {
    SUCCESS(0, "成功"),
    PARAM_ERROR(-20001, "参数错误"),
    GAME_IS_HIDE(-20002, "游戏被收起，无法请求"),
    NOT_THIS_GAME(-20003, "当前打开的不是该款游戏"),
    GET_OPEN_ID_FAIL(-20004, "获取openId失败"),
    NOT_ENOUGH_MIC(-20005, "房间暂时无空麦位可上"),
    REQUESTING_PERMISSION(-20006, "正在请求麦克风权限"),
    GET_MIC_FAIL(-20007, "获取麦位失败"),
    GET_FOLLOW_USER_FAIL(-20008, "获取关注用户失败"),
    NOT_IN_ROOM_FAIL(-20009, "不在房间内或roomid错误"),
    ;
    private final String msg;
    private final int code;

    GameErrorCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public final int getCode() {
        return code;
    }

    /**
     * Builds a fresh object on each call. Any JSON exception is rethrown unchanged by sneakyThrow
     * rather than wrapped.
     */
    public final JSONObject toJSONObject() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ret", code);
            jsonObject.put("msg", msg);
            return jsonObject;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final String toJsonString() {
        return toJSONObject().toString();
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
