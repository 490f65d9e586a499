/*
 * Java side of a JNI bridge between the Cocos2d-x JavaScript engine and the host room logic: every
 * RoomCallbacks event here is a native method implemented in the cocos2djs library. Loading the
 * class first loads the websocket native libraries through TWebSocketNative, then loads cocos2djs
 * and sets engine log output by build type. Each constructor call reads the engine debug flag once
 * and installs its scheduler on the shared RunnerHolder. Only the API levels and the debug flag
 * are answered in Java.
 */
package com.dorratro.tt.cocoslib;

import com.dorratro.tt.websockets.TWebSocketNative;

import app.core.base.config.AppConfig;
import app.glview.RunnerHolder;
import app.glview.Scheduler;
import bridge.jsb.RoomCallbacks;

import org.cocos2dx.lib.Cocos2dxHelper;

public final class CocosGameEngineJsbDelegate implements RoomCallbacks {

    public static final Companion Companion = new Companion();

    /**
     * Reported by getGpApiLevel; it is a separate value from the literal 13 that getApiLevel
     * returns.
     */
    private static final int GP_API_LEVEL = 7;

    /**
     * Captured once in the constructor, so later changes to Cocos2dxHelper.debuggable() are not
     * seen by getEngineDebuggable.
     */
    private final boolean engineDebuggable;

    static {
        // 先触发 TWebSocketNative 的初始化, 加载其依赖的 native 库
        TWebSocketNative webSocketNative = TWebSocketNative.INSTANCE;

        System.loadLibrary("cocos2djs");
        // Engine log output is on for every build type except release.
        Cocos2dxHelper.setLogOutputEnable(!AppConfig.INSTANCE.buildConfig.isRelease());
    }

    public CocosGameEngineJsbDelegate(Scheduler postToMainDelegate) {
        engineDebuggable = Cocos2dxHelper.debuggable();
        // This installs the given delegate on the shared RunnerHolder each time an instance is
        // created.
        RunnerHolder.INSTANCE.setScheduler(postToMainDelegate);
    }

    @Override
    public int getApiLevel() {
        return 13;
    }

    @Override
    public native void loginV2Result(String result);

    @Override
    public native void loginResult(String result);

    @Override
    public native void startGame();

    @Override
    public native void goToReadyPage();

    @Override
    public native void autoJoinGame();

    @Override
    public native void getCurrentUserInfoResult(String result);

    @Override
    public native void getMyUserInfoResult(String result);

    @Override
    public native void userListChange(String userList);

    @Override
    public native void roomInfoChange(String roomInfo);

    @Override
    public native void getMicResult(String result);

    @Override
    public native void onMyMicStatusChange(String status);

    @Override
    public native void isFollowUsersResult(String result);

    @Override
    public native void networkChange(String networkInfo);

    @Override
    public native void selfReady();

    /**
     * Unlike the other event callbacks, this one hands a result back from the native side to the
     * caller.
     */
    @Override
    public native boolean playMagicExpresion(String openId, int expressionId);

    @Override
    public native void selfJoin();

    /**
     * 申请权限结果回调
     *
     * @param result 结果状态
     */
    @Override
    public native void changePermissions(String result);

    @Override
    public native void onShow();

    /**
     * sdk进入后台运行
     */
    @Override
    public native void onHide();

    /**
     * 设置tips
     */
    @Override
    public native void showTips(int tips);

    @Override
    public native void onUserTalkingChange(String talkingInfo);

    @Override
    public native void updateButtonState(int btnState);

    @Override
    public native void showSwitchMode(boolean everySeat);

    /**
     * Generic call into the native side. Callers always pass the module, second module and method
     * names and one param string, whatever the function needs.
     */
    @Override
    public native String invokeJsbFunction(
            String moduleName,
            String secondModuleName,
            String methodName,
            String param
    );

    @Override
    public native void onTransformFail(int code, String message);

    @Override
    public native void onTransformResult(String param);

    @Override
    public native void prepareV2TResult();

    @Override
    public int getGpApiLevel() {
        return GP_API_LEVEL;
    }

    @Override
    public boolean getEngineDebuggable() {
        return engineDebuggable;
    }

    /**
     * Has no members and exists only as the static Companion instance.
     */
    public static final class Companion {
        public Companion() {
        }
    }
}
