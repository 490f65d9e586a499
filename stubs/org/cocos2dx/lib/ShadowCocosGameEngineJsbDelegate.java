// Stand-in for the native Cocos engine (libcocos2djs, not available) behind CocosGameEngineJsbDelegate's native methods:
// a Robolectric shadow (listed in src/test/resources/robolectric.properties) that logs and records each host -> engine call.
package org.cocos2dx.lib;

import android.util.Log;

import com.dorratro.tt.cocoslib.CocosGameEngineJsbDelegate;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric runs these methods in place of CocosGameEngineJsbDelegate's native ones when this
 * shadow is configured, so each host-to-engine call is recorded and logged instead of reaching an
 * engine; the non-void ones return fixed replies.
 */
@Implements(CocosGameEngineJsbDelegate.class)
public class ShadowCocosGameEngineJsbDelegate {
    /** Each call the engine received, as "name arg, arg". */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    /**
     * Formats the call as the name, a blank, then the arguments joined by ", ":
     * received("showTips", 2) adds "showTips 2", and a call with no arguments adds just its name.
     */
    private static void received(String name, Object... args) {
        StringBuilder call = new StringBuilder(name);
        for (int i = 0; i < args.length; i++) {
            call.append(i == 0 ? " " : ", ").append(args[i]);
        }
        calls.add(call.toString());
        Log.i("CocosEngine", "engine: " + call);
    }

    @Implementation
    protected void loginV2Result(String resultStr) {
        received("loginV2Result", resultStr);
    }

    @Implementation
    protected void loginResult(String str) {
        received("loginResult", str);
    }

    @Implementation
    protected void startGame() {
        received("startGame");
    }

    @Implementation
    protected void goToReadyPage() {
        received("goToReadyPage");
    }

    @Implementation
    protected void autoJoinGame() {
        received("autoJoinGame");
    }

    @Implementation
    protected void getCurrentUserInfoResult(String str) {
        received("getCurrentUserInfoResult", str);
    }

    @Implementation
    protected void getMyUserInfoResult(String str) {
        received("getMyUserInfoResult", str);
    }

    @Implementation
    protected void userListChange(String str) {
        received("userListChange", str);
    }

    @Implementation
    protected void roomInfoChange(String str) {
        received("roomInfoChange", str);
    }

    @Implementation
    protected void getMicResult(String str) {
        received("getMicResult", str);
    }

    @Implementation
    protected void onMyMicStatusChange(String str) {
        received("onMyMicStatusChange", str);
    }

    @Implementation
    protected void isFollowUsersResult(String str) {
        received("isFollowUsersResult", str);
    }

    @Implementation
    protected void networkChange(String str) {
        received("networkChange", str);
    }

    @Implementation
    protected void selfReady() {
        received("selfReady");
    }

    @Implementation
    protected boolean playMagicExpresion(String openId, int expressionId) {
        received("playMagicExpresion", openId, expressionId);
        return false;
    }

    @Implementation
    protected void selfJoin() {
        received("selfJoin");
    }

    @Implementation
    protected void changePermissions(String result) {
        received("changePermissions", result);
    }

    @Implementation
    protected void onShow() {
        received("onShow");
    }

    @Implementation
    protected void onHide() {
        received("onHide");
    }

    @Implementation
    protected void showTips(int tips) {
        received("showTips", tips);
    }

    @Implementation
    protected void onUserTalkingChange(String str) {
        received("onUserTalkingChange", str);
    }

    @Implementation
    protected void updateButtonState(int btnState) {
        received("updateButtonState", btnState);
    }

    @Implementation
    protected void showSwitchMode(boolean everySeat) {
        received("showSwitchMode", everySeat);
    }

    @Implementation
    protected String invokeJsbFunction(String funcName, String arg1, String arg2, String arg3) {
        received("invokeJsbFunction", funcName, arg1, arg2, arg3);
        return "{\"code\":0,\"result\":\"\"}";
    }

    @Implementation
    protected void onTransformFail(int code, String message) {
        received("onTransformFail", code, message);
    }

    @Implementation
    protected void onTransformResult(String param) {
        received("onTransformResult", param);
    }

    @Implementation
    protected void prepareV2TResult() {
        received("prepareV2TResult");
    }
}
