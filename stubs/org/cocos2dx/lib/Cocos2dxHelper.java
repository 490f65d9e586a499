// Stand-in for the Cocos2d-x engine's Java layer (org.cocos2dx.lib.Cocos2dxHelper, not served): holds the state the host reads and logs each call; no native engine behind it.
package org.cocos2dx.lib;

import android.app.Activity;
import android.util.Log;

public class Cocos2dxHelper {
    private static final String TAG = "Cocos2dxHelper";
    public static int sActivityVersion;
    public static Cocos2dxGLTextureView sCocos2DxGLTextureView;
    private static Cocos2dxHelperListener sListener;
    private static GameInfo sGameInfo;
    private static String sGameRootPath = "";

    public interface Cocos2dxHelperListener {
        void showDialog(String title, String message);

        void runOnGLThread(Runnable runnable);

        void setKeepScreenOn(Activity activity, Boolean keepScreenOn);
    }

    public static void changeGameRootPath(String path, String gameId, String cpId) {
        Log.i(TAG, "engine: game root " + path + ", gameId " + gameId + ", cpId " + cpId);
        sGameInfo = new GameInfo(gameId, cpId);
        sGameRootPath = path;
    }

    public static String getGameRootPath() {
        return sGameRootPath;
    }

    /**
     * Only logs and keeps the listener; Cocos2d-x's helper also sets up its native side here, such
     * as its paths and asset manager.
     */
    public static void init(Activity activity, Cocos2dxHelperListener listener) {
        Log.i(TAG, "engine: init");
        sListener = listener;
    }

    public static void onResume() {
        Log.i(TAG, "engine: resume");
    }

    public static void onPause() {
        Log.i(TAG, "engine: pause");
    }

    public static void release(int activityVersion) {
        Log.i(TAG, "engine: release " + activityVersion);
        sListener = null;
    }

    public static void runOnGLThread(Runnable runnable) {
        if (sListener != null) {
            sListener.runOnGLThread(runnable);
        }
    }

    public static void setWritablePath(String path) {
        Log.i(TAG, "engine: writable path " + path);
    }

    public static void setLogOutputEnable(boolean enable) {
    }

    public static boolean debuggable() {
        return false;
    }

    public static GameInfo getCurrentGameInfo() {
        return sGameInfo;
    }
}
