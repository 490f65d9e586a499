/*
 * Callback set for a room and game session. Methods whose names end in Result take a string answer
 * for a request such as login, mic or user info. Others report room, user, network, talking and
 * visibility changes or game stages, and a few return API levels, engine debug state or a string
 * from invokeJsbFunction.
 */
package bridge.jsb;

public interface RoomCallbacks {
    void autoJoinGame();

    void changePermissions(String permissions);

    int getApiLevel();

    void getCurrentUserInfoResult(String result);

    boolean getEngineDebuggable();

    int getGpApiLevel();

    void getMicResult(String result);

    void getMyUserInfoResult(String result);

    void goToReadyPage();

    /**
     * Unlike the bridge's dispatch, this takes no callback id and returns a plain string instead
     * of a RunClientResult.
     */
    String invokeJsbFunction(String moduleName, String secondModuleName, String methodName, String param);

    void isFollowUsersResult(String result);

    void loginResult(String result);

    void loginV2Result(String result);

    void networkChange(String networkInfo);

    void onHide();

    void onMyMicStatusChange(String status);

    void onShow();

    void onTransformFail(int errorCode, String errMsg);

    void onTransformResult(String url);

    void onUserTalkingChange(String talkingInfo);

    boolean playMagicExpresion(String openId, int expressionId);

    void prepareV2TResult();

    void roomInfoChange(String roomInfo);

    void selfJoin();

    void selfReady();

    void showSwitchMode(boolean voiceMode);

    void showTips(int code);

    void startGame();

    void updateButtonState(int buttonState);

    void userListChange(String userList);
}
