// Stand-in for the Cocos2d-x engine's renderer (org.cocos2dx.lib.Cocos2dxRenderer, not served): reports the engine start and the first frame, and draws nothing of a game.
package org.cocos2dx.lib;

import android.util.Log;

import app.glview.render.Renderer;

import com.dorratro.tt.gamebaselib.GameJsbHelper;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

public class Cocos2dxRenderer implements Renderer {
    private static final String TAG = "Cocos2dxRenderer";
    private OnGameEngineInitializedListener listener;
    private long frames;

    public interface OnGameEngineInitializedListener {
        void onGameEngineInitialized();
    }

    public void setOnGameEngineInitializedListener(OnGameEngineInitializedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSurfaceCreated() {
        Log.i(TAG, "engine: start");
        if (listener != null) {
            listener.onGameEngineInitialized();
        }
        // Where Cocos2d-x's renderer starts its native engine, which then runs the game's scripts,
        // this replays jsb-calls.txt from the game root path, if that file exists.
        runGameCalls(new File(Cocos2dxHelper.getGameRootPath(), "jsb-calls.txt"));
    }

    /**
     * In place of the game's scripts: each line "method arg…" of the game's jsb-calls.txt is a call the game makes
     * to GameJsbHelper's static method of that name (arguments split at blanks, as int, boolean or text; "" is empty text).
     */
    private static void runGameCalls(File calls) {
        if (!calls.isFile()) {
            return;
        }
        try {
            for (String line : Files.readAllLines(calls.toPath())) {
                String[] words = line.trim().split("\\s+");
                if (words[0].isEmpty() || words[0].startsWith("#")) {
                    continue;
                }
                for (Method method : GameJsbHelper.class.getMethods()) {
                    if (method.getName().equals(words[0]) && method.getParameterCount() == words.length - 1
                            && java.lang.reflect.Modifier.isStatic(method.getModifiers())) {
                        Object[] args = new Object[words.length - 1];
                        for (int i = 0; i < args.length; i++) {
                            Class<?> type = method.getParameterTypes()[i];
                            // Parameter types pick the parse: the words 3, true and "" become 3,
                            // true and empty text for parameters (int, boolean, String).
                            args[i] = type == int.class ? (Object) Integer.parseInt(words[i + 1])
                                    : type == boolean.class ? (Object) Boolean.parseBoolean(words[i + 1])
                                    : words[i + 1].equals("\"\"") ? "" : words[i + 1];
                        }
                        Log.i(TAG, "engine: game calls " + line.trim() + " -> " + method.invoke(null, args));
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "engine: game call failed", e);
        }
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        Log.i(TAG, "engine: surface " + width + "x" + height);
    }

    @Override
    public void onDrawFrame() {
        // Only counts frames, where Cocos2d-x's renderer draws each one through its native engine.
        if (++frames == 1) {
            Log.i(TAG, "engine: first frame on " + Thread.currentThread().getName());
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "engine: renderer destroyed after " + frames + " frames");
    }

    public String getContentText() {
        return "";
    }

    public void setScreenWidthAndHeight(int width, int height) {
    }

    public void handleOnPause() {
    }

    public void handleOnResume() {
    }

    public void handleKeyDown(int keyCode) {
    }

    public void handleKeyUp(int keyCode) {
    }

    public void handleActionDown(int id, float x, float y) {
    }

    public void handleActionUp(int id, float x, float y) {
    }

    public void handleActionMove(int[] ids, float[] xs, float[] ys) {
    }

    public void handleActionCancel(int[] ids, float[] xs, float[] ys) {
    }
}
