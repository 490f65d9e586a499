/*
 * Declares what a game script can call on the host: module registration, one dispatch entry point,
 * and a long set of host services and game lifecycle events. The nested helper gives shared bodies
 * for registration and dispatch. A call is routed by module name and second module name to the
 * first registered JsbModule that matches. That module then looks the method up by name and runs
 * it, with the bridge's own game config string as the extra argument.
 */
package bridge.jsb;

import java.util.ArrayList;
import java.util.Iterator;

import app.log.Logger;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;

public interface JsbBridge {
    void addModule(JsbModule module);

    ArrayList<JsbModule> getModules();

    /**
     * Results carry a numeric code; the shared dispatch helper returns -4 when no module matches.
     */
    RunClientResult runClientFunction(String moduleName, String secondModuleName, String methodName, String param, int callbackId) throws JSONException;

    String getGameConfig();

    String getNetworkType();

    String getRoomInfo() throws JSONException;

    String getSystemInfoSync() throws JSONException;

    String getMyMicInfo();

    void login(String cpId, String gameId);

    void loginV2(String cpId, String gameId);

    void setUserValidatedInfo(String info);

    void getMyUserInfo();

    void getCurrentUserInfo();

    void getMic();

    void isFollowUsers(String openIdList);

    void followUser(String openId);

    void showToast(String content);

    void showRoomMessage(String content);

    void showUserInfoCard(String info) throws JSONException;

    void savePathToAlbum(String path);

    void vibrate(int millis);

    void setVoiceMode(String info);

    void setTalkEnable(boolean enable);

    void setChattingBoxEnable(boolean enable);

    void setPresenterRole(boolean isPresenter);

    void showMicViews(boolean show);

    void setModeInfo(String modeInfo);

    void onButtonClick(int key);

    void onGameLoading(int progress);

    void onGameLoadSuccess();

    void onGameLoadFail();

    void onGameStart(String gameInfo);

    void onGameAllReady();

    void onGameAllReadyV2();

    void onReadyGame(String gameInfo);

    void onJoinGame(String gameInfo);

    void reportGameResult(String info);

    void stopLoading();

    void setResultListener();

    void pause();

    void resume();

    // Default implementations of addModule and invokeJsbFunction.
    final class JsbBridgeKt {
        /**
         * Appends to whatever list getModules returns, so the bridge must hand back its own live
         * list for the module to stay registered; duplicates are not rejected.
         */
        public static void addModule(JsbBridge $this, JsbModule module) {
            Intrinsics.checkNotNullParameter(module, "module");
            $this.getModules().add(module);
        }

        /**
         * The bridge's own getGameConfig value is passed to the handler; the caller has no
         * way to supply one.
         */
        public static RunClientResult invokeJsbFunction(JsbBridge $this, String moduleName, String secondModuleName, String methodName, String param, int callbackId) throws JSONException {
            // A null for any string argument throws here, before any logging or lookup.
            Intrinsics.checkNotNullParameter(moduleName, "moduleName");
            Intrinsics.checkNotNullParameter(secondModuleName, "secondModuleName");
            Intrinsics.checkNotNullParameter(methodName, "methodName");
            Intrinsics.checkNotNullParameter(param, "param");
            Logger.INSTANCE.info("JsbBridge", "runClientFunction moduleName:" + moduleName + ", secondModuleName:" + secondModuleName + ", methodName:" + methodName + ", param:" + param);
            // Linear scan in registration order; the first match wins, so a later module with the
            // same name pair is never reached.
            Iterator<JsbModule> iterator = $this.getModules().iterator();
            JsbModule matchedModule = null;
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                JsbModule candidate = iterator.next();
                // Both names must match exactly; since the arguments were checked non-null, a
                // module that returns null for either name never matches.
                if (Intrinsics.areEqual(candidate.getModuleName(), moduleName) && Intrinsics.areEqual(candidate.getSecondModuleName(), secondModuleName)) {
                    matchedModule = candidate;
                    break;
                }
            }
            if (matchedModule == null) {
                String message = "can not find this module. moduleName:" + moduleName + ", secondModuleName:" + secondModuleName;
                Logger.INSTANCE.info("JsbBridge", message);
                // -4 marks an unknown module, set apart from the -5 that JsbModule returns for an
                // unknown method.
                return new ErrorResult(-4, message);
            }
            // getGameConfig must not give null here, because JsbModule.runClientFunction rejects a
            // null jsbDelegateParam.
            return matchedModule.runClientFunction(methodName, param, callbackId, $this.getGameConfig());
        }
    }
}
