/*
 * Connects a game's script side to the host app through two static delegates: a JsbBridge that
 * receives calls the game makes outward, and a RoomCallbacks that receives events the host pushes
 * into the game engine. Most static methods read the JsbBridge field and forward when it is set;
 * otherwise they do nothing or return a fixed fallback. Most instance methods, reached through
 * INSTANCE, forward to RoomCallbacks the same way. invokeJsbFunction wraps a call in an
 * InvokeJsbFunctionTask and returns a MutableLiveData that the task fills later. All state is
 * static, so static and instance methods share it: both delegates, engine type and API levels,
 * file paths, an optional logger and an optional run environment.
 */
package com.dorratro.tt.gamebaselib;

import androidx.lifecycle.MutableLiveData;

import bridge.jsb.RoomCallbacks;
import bridge.jsb.ErrorResult;
import bridge.jsb.JsbBridge;
import bridge.jsb.InvokeJsbResult;
import bridge.jsb.RunClientResult;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

public final class GameJsbHelper {
    /**
     * Receives each InvokeJsbFunctionTask as a Function0 and decides where or when it runs; while
     * null, invokeJsbFunction runs the task on the calling thread before returning.
     */
    private static Function1<? super Function0<Unit>, Unit> createRunEnvironment;
    /**
     * Stays 0 until one of the setEngineApiLevel overloads or setGameEngineJsbDelegate writes it;
     * read by both getApiLevel and getEngineApiLevel.
     */
    private static int engineApiLevel;
    private static boolean engineDebuggable;
    private static int engineType;
    /**
     * Optional log sink; each logging site checks for null, so leaving it unset turns logging off
     * without other effect.
     */
    private static Function1<? super String, Unit> log;
    /**
     * Written by setMGpApiLevel, by the two-argument setEngineApiLevel, and copied from the engine
     * delegate in setGameEngineJsbDelegate.
     */
    private static int mGpApiLevel;
    public static final GameJsbHelper INSTANCE = new GameJsbHelper();
    /**
     * Package-private rather than private so InvokeJsbFunctionTask can read the current engine
     * delegate directly when it runs.
     */
    static RoomCallbacks gameEngineJsbDelegate = null;

    /**
     * Target of the outward static calls; while null, void calls are silently dropped and the
     * string getters return their fallbacks.
     */
    private static JsbBridge gameOperateJsbDelegate = null;
    /**
     * Defaults to the empty string so the getters never return null; the setters reject null with
     * an exception.
     */
    private static String jsbBuiltinFilePath = "";
    private static String ttJSFilePath = "";

    /**
     * Private, so INSTANCE is the only instance and callers reach instance methods through it.
     */
    private GameJsbHelper() {
    }

    /**
     * Calls resume on the bridge; it is the counterpart of startTransform, which calls pause.
     */
    public static final void endTransform() {
        JsbBridge jsbBridge = gameOperateJsbDelegate;
        if (jsbBridge != null) {
            jsbBridge.resume();
        }
    }

    /**
     * checkNotNullParameter throws on a null openId even when no bridge is set, so null checks run
     * before the delegate check here and in the other forwarding methods.
     */
    public static final void followUser(String openId) {
        Intrinsics.checkNotNullParameter(openId, "openId");
        JsbBridge jsbBridge = gameOperateJsbDelegate;
        if (jsbBridge != null) {
            jsbBridge.followUser(openId);
        }
    }

    /**
     * Static form of getEngineApiLevel; both read the same field.
     */
    public static final int getApiLevel() {
        return engineApiLevel;
    }

    public static final void getCurrentUserInfo() {
        JsbBridge jsbBridge = gameOperateJsbDelegate;
        if (jsbBridge != null) {
            jsbBridge.getCurrentUserInfo();
        }
    }

    public static final int getGpApiLevel() {
        return mGpApiLevel;
    }

    public static final String getJsbBuiltinFilePath() {
        return jsbBuiltinFilePath;
    }

    public static final void getMic() {
        JsbBridge jsbBridge = gameOperateJsbDelegate;
        if (jsbBridge != null) {
            jsbBridge.getMic();
        }
    }

    /**
     * Returns "" both when no bridge is set and when the bridge returns null, so callers cannot
     * tell the two cases apart.
     */
    public static final String getMyMicInfo() {
        String micInfo;
        JsbBridge jsbBridge = gameOperateJsbDelegate;
        if (jsbBridge != null && (micInfo = jsbBridge.getMyMicInfo()) != null) {
            return micInfo;
        }
        return "";
    }

    public static final void getMyUserInfo() {
        JsbBridge jsbBridge = gameOperateJsbDelegate;
        if (jsbBridge != null) {
            jsbBridge.getMyUserInfo();
        }
    }

    /**
     * Same fallback rule as getMyMicInfo: a missing bridge and a null answer both give "".
     */
    public static final String getNetworkType() {
        String networkType;
        JsbBridge jsbBridge = gameOperateJsbDelegate;
        if (jsbBridge != null && (networkType = jsbBridge.getNetworkType()) != null) {
            return networkType;
        }
        return "";
    }

    /**
     * Unlike the other string getters, the fallback here is "{}", an empty JSON object, returned
     * when there is no bridge or the bridge answers null.
     */
    public static final String getRoomInfo() throws JSONException {
        String roomInfo;
        JsbBridge jsbBridge = gameOperateJsbDelegate;
        if (jsbBridge != null && (roomInfo = jsbBridge.getRoomInfo()) != null) {
            return roomInfo;
        }
        return "{}";
    }

    /**
     * Falls back to "" for a missing bridge or a null answer, not to "{}" as getRoomInfo does.
     */
    public static final String getSystemInfoSync() throws JSONException {
        String systemInfo;
        JsbBridge jsbBridge = gameOperateJsbDelegate;
        if (jsbBridge != null && (systemInfo = jsbBridge.getSystemInfoSync()) != null) {
            return systemInfo;
        }
        return "";
    }

    public static final String getTTJSFilePath() {
        return ttJSFilePath;
    }

    public static final void isFollowUsers(String openIdList) {
        Intrinsics.checkNotNullParameter(openIdList, "openIdList");
        JsbBridge jsbBridge = gameOperateJsbDelegate;
        if (jsbBridge != null) {
            jsbBridge.isFollowUsers(openIdList);
        }
    }

    /**
     * Forwards to setResultListener on the bridge; nothing else happens here.
     */
    public static final void keepTransform() {
        JsbBridge jsbBridge = gameOperateJsbDelegate;
        if (jsbBridge != null) {
            jsbBridge.setResultListener();
        }
    }

    public static final void login(String cpId, String gameId) {
        Intrinsics.checkNotNullParameter(cpId, "cpId");
        Intrinsics.checkNotNullParameter(gameId, "gameId");
        JsbBridge jsbBridge = gameOperateJsbDelegate;
        if (jsbBridge != null) {
            jsbBridge.login(cpId, gameId);
        }
    }

    public static final void loginV2(String cpId, String gameId) {
        Intrinsics.checkNotNullParameter(cpId, "cpId");
        Intrinsics.checkNotNullParameter(gameId, "gameId");
        JsbBridge jsbBridge = gameOperateJsbDelegate;
        if (jsbBridge != null) {
            jsbBridge.loginV2(cpId, gameId);
        }
    }

    public static final void onButtonClick(int buttonId) {
        JsbBridge jsbBridge = gameOperateJsbDelegate;
        if (jsbBridge != null) {
            jsbBridge.onButtonClick(buttonId);
        }
    }

    public static final void onGameAllReady() {
        JsbBridge jsbBridge = gameOperateJsbDelegate;
        if (jsbBridge != null) {
            jsbBridge.onGameAllReady();
        }
    }

    public static final void onGameAllReadyV2() {
        JsbBridge jsbBridge = gameOperateJsbDelegate;
        if (jsbBridge != null) {
            jsbBridge.onGameAllReadyV2();
        }
    }

    public static final void onGameLoadFail() {
        JsbBridge jsbBridge = gameOperateJsbDelegate;
        if (jsbBridge != null) {
            jsbBridge.onGameLoadFail();
        }
    }

    public static final void onGameLoadSuccess() {
        JsbBridge jsbBridge = gameOperateJsbDelegate;
        if (jsbBridge != null) {
            jsbBridge.onGameLoadSuccess();
        }
    }

    public static final void onGameLoading(int progress) {
        JsbBridge jsbBridge = gameOperateJsbDelegate;
        if (jsbBridge != null) {
            jsbBridge.onGameLoading(progress);
        }
    }

    public static final void onGameStart(String gameInfo) {
        Intrinsics.checkNotNullParameter(gameInfo, "gameInfo");
        JsbBridge jsbBridge = gameOperateJsbDelegate;
        if (jsbBridge != null) {
            jsbBridge.onGameStart(gameInfo);
        }
    }

    public static final void onJoinGame(String gameInfo) {
        Intrinsics.checkNotNullParameter(gameInfo, "gameInfo");
        JsbBridge jsbBridge = gameOperateJsbDelegate;
        if (jsbBridge != null) {
            jsbBridge.onJoinGame(gameInfo);
        }
    }

    public static final void onReadyGame(String gameInfo) {
        Intrinsics.checkNotNullParameter(gameInfo, "gameInfo");
        JsbBridge jsbBridge = gameOperateJsbDelegate;
        if (jsbBridge != null) {
            jsbBridge.onReadyGame(gameInfo);
        }
    }

    /**
     * Forwards to stopLoading on the bridge; the engine-side counterpart is prepareV2TResult.
     */
    public static final void prepareV2T() {
        JsbBridge jsbBridge = gameOperateJsbDelegate;
        if (jsbBridge != null) {
            jsbBridge.stopLoading();
        }
    }

    public static final void reportGameResult(String info) {
        Intrinsics.checkNotNullParameter(info, "info");
        JsbBridge jsbBridge = gameOperateJsbDelegate;
        if (jsbBridge != null) {
            jsbBridge.reportGameResult(info);
        }
    }

    /**
     * Runs a host function synchronously and returns its result as a JSON string. When no bridge
     * is set or the bridge returns null, the result becomes ErrorResult(-3, "can not find jsb
     * delegate"), so the caller still gets JSON. The string is logged before it is returned;
     * callbackId is handed through unchanged to the bridge.
     */
    public static final String runClientFunction(String moduleName, String secondModuleName, String methodName, String param, int callbackId) throws JSONException {
        Intrinsics.checkNotNullParameter(moduleName, "moduleName");
        Intrinsics.checkNotNullParameter(secondModuleName, "secondModuleName");
        Intrinsics.checkNotNullParameter(methodName, "methodName");
        Intrinsics.checkNotNullParameter(param, "param");
        JsbBridge jsbBridge = gameOperateJsbDelegate;
        RunClientResult result = jsbBridge != null ? jsbBridge.runClientFunction(moduleName, secondModuleName, methodName, param, callbackId) : null;
        if (result == null) {
            // Code -3 covers both a missing bridge and a bridge that returned no result.
            result = new ErrorResult(-3, "can not find jsb delegate");
        }
        String strJson = result.toJson();
        Function1<? super String, Unit> logger = log;
        if (logger != null) {
            logger.invoke("runClientFunctionResult: " + strJson);
        }
        return strJson;
    }

    public static final void savePathToAlbum(String path) {
        Intrinsics.checkNotNullParameter(path, "path");
        JsbBridge jsbBridge = gameOperateJsbDelegate;
        if (jsbBridge != null) {
            jsbBridge.savePathToAlbum(path);
        }
    }

    public static final void setChattingBoxEnable(boolean enable) {
        JsbBridge jsbBridge = gameOperateJsbDelegate;
        if (jsbBridge != null) {
            jsbBridge.setChattingBoxEnable(enable);
        }
    }

    public static final void setModeInfo(String modeInfo) {
        Intrinsics.checkNotNullParameter(modeInfo, "modeInfo");
        JsbBridge jsbBridge = gameOperateJsbDelegate;
        if (jsbBridge != null) {
            jsbBridge.setModeInfo(modeInfo);
        }
    }

    public static final void setPresenterRole(boolean isPresenter) {
        JsbBridge jsbBridge = gameOperateJsbDelegate;
        if (jsbBridge != null) {
            jsbBridge.setPresenterRole(isPresenter);
        }
    }

    public static final void setTalkEnable(boolean enable) {
        JsbBridge jsbBridge = gameOperateJsbDelegate;
        if (jsbBridge != null) {
            jsbBridge.setTalkEnable(enable);
        }
    }

    public static final void setUserValidatedInfo(String info) {
        Intrinsics.checkNotNullParameter(info, "info");
        JsbBridge jsbBridge = gameOperateJsbDelegate;
        if (jsbBridge != null) {
            jsbBridge.setUserValidatedInfo(info);
        }
    }

    public static final void setVoiceMode(String info) {
        Intrinsics.checkNotNullParameter(info, "info");
        JsbBridge jsbBridge = gameOperateJsbDelegate;
        if (jsbBridge != null) {
            jsbBridge.setVoiceMode(info);
        }
    }

    public static final void showMicViews(boolean show) {
        JsbBridge jsbBridge = gameOperateJsbDelegate;
        if (jsbBridge != null) {
            jsbBridge.showMicViews(show);
        }
    }

    public static final void showToast(String content) {
        Intrinsics.checkNotNullParameter(content, "content");
        JsbBridge jsbBridge = gameOperateJsbDelegate;
        if (jsbBridge != null) {
            jsbBridge.showToast(content);
        }
    }

    public static final void showUserInfoCard(String info) throws JSONException {
        Intrinsics.checkNotNullParameter(info, "info");
        JsbBridge jsbBridge = gameOperateJsbDelegate;
        if (jsbBridge != null) {
            jsbBridge.showUserInfoCard(info);
        }
    }

    /**
     * Calls pause on the bridge; pairs with endTransform, which calls resume.
     */
    public static final void startTransform() {
        JsbBridge jsbBridge = gameOperateJsbDelegate;
        if (jsbBridge != null) {
            jsbBridge.pause();
        }
    }

    public static final void vibrate(int duration) {
        JsbBridge jsbBridge = gameOperateJsbDelegate;
        if (jsbBridge != null) {
            jsbBridge.vibrate(duration);
        }
    }

    /**
     * From here the instance methods forward host events to the engine delegate and do nothing
     * while it is null.
     */
    public final void autoJoinGame() {
        RoomCallbacks roomCallbacks = gameEngineJsbDelegate;
        if (roomCallbacks != null) {
            roomCallbacks.autoJoinGame();
        }
    }

    public final void changePermissions(String info) {
        Intrinsics.checkNotNullParameter(info, "info");
        RoomCallbacks roomCallbacks = gameEngineJsbDelegate;
        if (roomCallbacks != null) {
            roomCallbacks.changePermissions(info);
        }
    }

    /**
     * The stored field has a wildcard type; casting through raw Function1 gives it the exact type
     * declared here without copying it.
     */
    public final Function1<Function0<Unit>, Unit> getCreateRunEnvironment() {
        return (Function1<Function0<Unit>, Unit>) (Function1) createRunEnvironment;
    }

    public final void getCurrentUserInfoResult(String info) {
        Intrinsics.checkNotNullParameter(info, "info");
        RoomCallbacks roomCallbacks = gameEngineJsbDelegate;
        if (roomCallbacks != null) {
            roomCallbacks.getCurrentUserInfoResult(info);
        }
    }

    public final int getEngineApiLevel() {
        return engineApiLevel;
    }

    public final boolean getEngineDebuggable() {
        return engineDebuggable;
    }

    public final int getEngineType() {
        return engineType;
    }

    /**
     * Same raw-type cast as getCreateRunEnvironment; returns null when no logger is set.
     */
    public final Function1<String, Unit> getLog() {
        return (Function1<String, Unit>) (Function1) log;
    }

    public final int getMGpApiLevel() {
        return mGpApiLevel;
    }

    public final void getMicResult(String result) {
        Intrinsics.checkNotNullParameter(result, "result");
        RoomCallbacks roomCallbacks = gameEngineJsbDelegate;
        if (roomCallbacks != null) {
            roomCallbacks.getMicResult(result);
        }
    }

    public final void getMyUserInfoResult(String info) {
        Intrinsics.checkNotNullParameter(info, "info");
        RoomCallbacks roomCallbacks = gameEngineJsbDelegate;
        if (roomCallbacks != null) {
            roomCallbacks.getMyUserInfoResult(info);
        }
    }

    public final void goToReadyPage() {
        RoomCallbacks roomCallbacks = gameEngineJsbDelegate;
        if (roomCallbacks != null) {
            roomCallbacks.goToReadyPage();
        }
    }

    /**
     * Packs callbackId and param into one JSON object and sends its text as the param of
     * CallbackModule.runCallback with an empty second module name. For callbackId 7 and param "ok"
     * the envelope holds callbackId 7 and param "ok". param is stored as a JSON string, so any
     * JSON inside it is escaped rather than nested. The LiveData returned by invokeJsbFunction is
     * dropped, so the result of the callback is not seen here.
     */
    public final void invokeCallback(int callbackId, String param) throws JSONException {
        Intrinsics.checkNotNullParameter(param, "param");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("callbackId", callbackId);
        jsonObject.put("param", param);
        String envelope = jsonObject.toString();
        Intrinsics.checkNotNullExpressionValue(envelope, "jsonObject.toString()");
        invokeJsbFunction("CallbackModule", "", "runCallback", envelope);
    }

    /**
     * Logs the request, creates a fresh LiveData and a task that holds it, runs or hands off the
     * task, and returns the LiveData at once. The task fills it with postValue, so observers
     * receive the result through the LiveData dispatch even when the task already ran inline
     * before this method returned.
     */
    public final MutableLiveData<InvokeJsbResult> invokeJsbFunction(String moduleName, String secondModuleName, String methodName, String param) {
        Intrinsics.checkNotNullParameter(moduleName, "moduleName");
        Intrinsics.checkNotNullParameter(secondModuleName, "secondModuleName");
        Intrinsics.checkNotNullParameter(methodName, "methodName");
        Intrinsics.checkNotNullParameter(param, "param");
        Function1<? super String, Unit> logger = log;
        if (logger != null) {
            logger.invoke("ready invokeJsbFunction moduleName:" + moduleName + ", secondModuleName:" + secondModuleName + ", methodName:" + methodName + ", param:" + param);
        }
        final MutableLiveData<InvokeJsbResult> emitter = new MutableLiveData<>();
        final InvokeJsbFunctionTask invokeJsbFunctionTask = new InvokeJsbFunctionTask(moduleName, secondModuleName, methodName, param, emitter);

        // Run inside the host-provided environment when one is set, otherwise right here.
        Function1<? super Function0<Unit>, Unit> runEnvironment = createRunEnvironment;
        // With an environment set, whether and when the task runs is up to that function, so the
        // returned LiveData may still be empty when the caller gets it.
        if (runEnvironment != null) {
            runEnvironment.invoke(invokeJsbFunctionTask);
        } else {
            invokeJsbFunctionTask.invoke();
        }
        return emitter;
    }

    public final void isFollowUsersResult(String result) {
        Intrinsics.checkNotNullParameter(result, "result");
        RoomCallbacks roomCallbacks = gameEngineJsbDelegate;
        if (roomCallbacks != null) {
            roomCallbacks.isFollowUsersResult(result);
        }
    }

    public final void loginResult(String info) {
        Intrinsics.checkNotNullParameter(info, "info");
        RoomCallbacks roomCallbacks = gameEngineJsbDelegate;
        if (roomCallbacks != null) {
            roomCallbacks.loginResult(info);
        }
    }

    public final void loginV2Result(String info) {
        Intrinsics.checkNotNullParameter(info, "info");
        RoomCallbacks roomCallbacks = gameEngineJsbDelegate;
        if (roomCallbacks != null) {
            roomCallbacks.loginV2Result(info);
        }
    }

    public final void networkChange(String info) {
        Intrinsics.checkNotNullParameter(info, "info");
        RoomCallbacks roomCallbacks = gameEngineJsbDelegate;
        if (roomCallbacks != null) {
            roomCallbacks.networkChange(info);
        }
    }

    public final void onHide() {
        RoomCallbacks roomCallbacks = gameEngineJsbDelegate;
        if (roomCallbacks != null) {
            roomCallbacks.onHide();
        }
    }

    public final void onMyMicStatusChange(String micStatusInfo) {
        Intrinsics.checkNotNullParameter(micStatusInfo, "micStatusInfo");
        RoomCallbacks roomCallbacks = gameEngineJsbDelegate;
        if (roomCallbacks != null) {
            roomCallbacks.onMyMicStatusChange(micStatusInfo);
        }
    }

    public final void onShow() {
        RoomCallbacks roomCallbacks = gameEngineJsbDelegate;
        if (roomCallbacks != null) {
            roomCallbacks.onShow();
        }
    }

    public final void onTransformFail(int errCode, String errMsg) {
        Intrinsics.checkNotNullParameter(errMsg, "errMsg");
        RoomCallbacks roomCallbacks = gameEngineJsbDelegate;
        if (roomCallbacks != null) {
            roomCallbacks.onTransformFail(errCode, errMsg);
        }
    }

    public final void onTransformResult(String result) {
        Intrinsics.checkNotNullParameter(result, "result");
        RoomCallbacks roomCallbacks = gameEngineJsbDelegate;
        if (roomCallbacks != null) {
            roomCallbacks.onTransformResult(result);
        }
    }

    public final void onUserTalkingChange(String talkingInfo) {
        Intrinsics.checkNotNullParameter(talkingInfo, "talkingInfo");
        RoomCallbacks roomCallbacks = gameEngineJsbDelegate;
        if (roomCallbacks != null) {
            roomCallbacks.onUserTalkingChange(talkingInfo);
        }
    }

    /**
     * The only engine forward with a return value; it gives false when no engine delegate is set.
     */
    public final boolean playMagicExpresion(String openId, int expressionId) {
        Intrinsics.checkNotNullParameter(openId, "openId");
        RoomCallbacks roomCallbacks = gameEngineJsbDelegate;
        if (roomCallbacks != null) {
            return roomCallbacks.playMagicExpresion(openId, expressionId);
        }
        return false;
    }

    public final void prepareV2TResult() {
        RoomCallbacks roomCallbacks = gameEngineJsbDelegate;
        if (roomCallbacks != null) {
            roomCallbacks.prepareV2TResult();
        }
    }

    /**
     * Clears only the two delegates; engine type, API levels, the debuggable flag, paths, logger
     * and run environment keep their values. Afterwards outward calls are dropped and tasks post a
     * failed result.
     */
    public final void removeGameJsbDelegate() {
        gameOperateJsbDelegate = null;
        gameEngineJsbDelegate = null;
    }

    public final void roomInfoChange(String info) {
        Intrinsics.checkNotNullParameter(info, "info");
        RoomCallbacks roomCallbacks = gameEngineJsbDelegate;
        if (roomCallbacks != null) {
            roomCallbacks.roomInfoChange(info);
        }
    }

    public final void selfJoin() {
        RoomCallbacks roomCallbacks = gameEngineJsbDelegate;
        if (roomCallbacks != null) {
            roomCallbacks.selfJoin();
        }
    }

    public final void selfReady() {
        RoomCallbacks roomCallbacks = gameEngineJsbDelegate;
        if (roomCallbacks != null) {
            roomCallbacks.selfReady();
        }
    }

    public final void setCreateRunEnvironment(Function1<? super Function0<Unit>, Unit> createRunEnvironment) {
        GameJsbHelper.createRunEnvironment = createRunEnvironment;
    }

    public final void setEngineApiLevel(int engineApiLevel) {
        GameJsbHelper.engineApiLevel = engineApiLevel;
    }

    public final void setEngineDebuggable(boolean engineDebuggable) {
        GameJsbHelper.engineDebuggable = engineDebuggable;
    }

    public final void setEngineType(int engineType) {
        GameJsbHelper.engineType = engineType;
    }

    /**
     * Two-argument overload that sets both API levels together; the one-argument form leaves
     * mGpApiLevel as it was.
     */
    public final void setEngineApiLevel(int engineApiLevel, int mGpApiLevel) {
        GameJsbHelper.engineApiLevel = engineApiLevel;
        GameJsbHelper.mGpApiLevel = mGpApiLevel;
    }

    /**
     * Copies the debuggable flag and both API levels from the delegate once, at set time; later
     * changes inside the delegate are not seen until this is called again. Passing null resets
     * them to false, 0 and 0, but engineType still takes the given value.
     */
    public final void setGameEngineJsbDelegate(int engineType, RoomCallbacks gameEngineJsbDelegate) {
        GameJsbHelper.engineType = engineType;
        GameJsbHelper.gameEngineJsbDelegate = gameEngineJsbDelegate;
        engineDebuggable = gameEngineJsbDelegate != null && gameEngineJsbDelegate.getEngineDebuggable();
        engineApiLevel = gameEngineJsbDelegate != null ? gameEngineJsbDelegate.getApiLevel() : 0;
        mGpApiLevel = gameEngineJsbDelegate != null ? gameEngineJsbDelegate.getGpApiLevel() : 0;
    }

    /**
     * Accepts null, which has the same effect on outward calls as removeGameJsbDelegate, but the
     * engine delegate is left in place.
     */
    public final void setGameOperateJsbDelegate(JsbBridge gameOperateJsbDelegate) {
        GameJsbHelper.gameOperateJsbDelegate = gameOperateJsbDelegate;
    }

    public final void setJsbBuiltinFilePath(String jsbBuiltinFilePath) {
        Intrinsics.checkNotNullParameter(jsbBuiltinFilePath, "jsbBuiltinFilePath");
        GameJsbHelper.jsbBuiltinFilePath = jsbBuiltinFilePath;
    }

    public final void setLog(Function1<? super String, Unit> log) {
        GameJsbHelper.log = log;
    }

    public final void setMGpApiLevel(int mGpApiLevel) {
        GameJsbHelper.mGpApiLevel = mGpApiLevel;
    }

    /**
     * Rejects null, so getTTJSFilePath always returns a non-null string.
     */
    public final void setTTJSFilePath(String ttJSFilePath) {
        Intrinsics.checkNotNullParameter(ttJSFilePath, "ttJSFilePath");
        GameJsbHelper.ttJSFilePath = ttJSFilePath;
    }

    public final void showSwitchMode(boolean show) {
        RoomCallbacks roomCallbacks = gameEngineJsbDelegate;
        if (roomCallbacks != null) {
            roomCallbacks.showSwitchMode(show);
        }
    }

    public final void showTips(int tipsType) {
        RoomCallbacks roomCallbacks = gameEngineJsbDelegate;
        if (roomCallbacks != null) {
            roomCallbacks.showTips(tipsType);
        }
    }

    public final void startGame() {
        RoomCallbacks roomCallbacks = gameEngineJsbDelegate;
        if (roomCallbacks != null) {
            roomCallbacks.startGame();
        }
    }

    public final void updateButtonState(int state) {
        RoomCallbacks roomCallbacks = gameEngineJsbDelegate;
        if (roomCallbacks != null) {
            roomCallbacks.updateButtonState(state);
        }
    }

    public final void userListChange(String info) {
        Intrinsics.checkNotNullParameter(info, "info");
        RoomCallbacks roomCallbacks = gameEngineJsbDelegate;
        if (roomCallbacks != null) {
            roomCallbacks.userListChange(info);
        }
    }
}
