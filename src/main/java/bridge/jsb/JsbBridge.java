package bridge.jsb;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;

/**
 * Host side of the JS bridge: addModule registers modules, and invokeJsbFunction routes each call
 * to a module and then to its handler.
 */
public interface JsbBridge {
    void addModule(JsbModule module);

    void finish();

    void handleMessage(String message) throws JSONException;

    void log(String message);

    void logDebug(String message);

    void logWarn(String message);

    void logError(String message);

    void onBackPressed();

    void onResume();

    void pause();

    void putStorageItem(String key, String value);

    void refresh();

    void release();

    void removeStorageItem(String key);

    void sendMessage(String message);

    void resume();

    void setCookie(String url, String cookie);

    void setDeviceId(String deviceId);

    void setFullscreen(boolean fullscreen);

    void setKeepScreenOn(boolean screenOn);

    void setMicEnabled(boolean micEnabled);

    void setOrientation(int orientation);

    void setProgress(int progress);

    void setSpeakerOn(boolean speakerOn);

    void setTitle(String title);

    void setVolume(int volume);

    void showErrorMessage(String message);

    void showLoading();

    void hideLoading();

    void showRoomMessage(String message);

    void showToast(String message);

    void startLoading();

    void stopLoading();

    void updateUserInfo(String userInfo);

    ArrayList<JsbModule> getModules();

    String getGameConfig() throws JSONException;

    String getGameId();

    String getRoomInfo();

    String getUserInfo() throws JSONException;

    RunClientResult invokeJsbFunction(String moduleName, String secondModuleName, String methodName, String param, int callbackId) throws JSONException;

    String getJsbDelegateParam();

    // Default implementations of addModule and invokeJsbFunction.
    final class JsbBridgeKt {
        /**
         * Appends without a duplicate check. A later module with the same two names is never
         * reached, because lookup stops at the first match.
         */
        public static void addModule(JsbBridge $this, JsbModule module) {
            Intrinsics.checkNotNullParameter(module, "module");
            $this.getModules().add(module);
        }

        /**
         * The bridge's own getJsbDelegateParam value is passed to the handler; the caller has no
         * way to supply one.
         */
        public static RunClientResult invokeJsbFunction(JsbBridge $this, String moduleName, String secondModuleName, String methodName, String param, int callbackId) throws JSONException {
            Intrinsics.checkNotNullParameter(moduleName, "moduleName");
            Intrinsics.checkNotNullParameter(secondModuleName, "secondModuleName");
            Intrinsics.checkNotNullParameter(methodName, "methodName");
            Intrinsics.checkNotNullParameter(param, "param");
            $this.log("runClientFunction moduleName:" + moduleName + ", secondModuleName:" + secondModuleName + ", methodName:" + methodName + ", param:" + param);
            Iterator<JsbModule> iterator = $this.getModules().iterator();
            JsbModule matchedModule = null;
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                JsbModule candidate = iterator.next();
                // Both names must be equal. A module whose second name is empty only answers calls
                // that pass an empty secondModuleName.
                if (Intrinsics.areEqual(candidate.getModuleName(), moduleName) && Intrinsics.areEqual(candidate.getSecondModuleName(), secondModuleName)) {
                    matchedModule = candidate;
                    break;
                }
            }
            // A missing module gives code -4, while a missing method gives -5 from
            // runClientFunction, so callers can tell the two apart.
            if (matchedModule == null) {
                String s = "can not find this module. moduleName:" + moduleName + ", secondModuleName:" + secondModuleName;
                $this.log(s);
                return new ErrorResult(-4, s);
            }
            return matchedModule.runClientFunction(methodName, param, callbackId, $this.getJsbDelegateParam());
        }
    }
}
