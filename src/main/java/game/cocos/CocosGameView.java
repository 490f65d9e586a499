/*
 * Hosts a Cocos engine inside a given root view and drives it through its lifecycle. startGame
 * sets the script paths and an engine-ready listener, then calls onCreate and then onResume.
 * onCreate bumps a global version counter, initializes the engine helpers, attaches a fresh GL
 * texture view and creates the text-input widgets. The engine is resumed only once the renderer
 * has reported initialization and the view is not paused, whichever of the two comes last.
 * Teardown compares this view's version with the global counter, so only the newest instance
 * releases shared engine state.
 */
package game.cocos;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import app.log.Logger;
import app.glview.ViewIds;
import app.glview.render.GLTextureView;
import bridge.jsb.RoomCallbacks;
import game.config.GameManager;
import app.game.jsb.CocosGameFiles;

import com.dorratro.tt.gamebaselib.GameJsbHelper;

import java.io.File;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.cocos2dx.lib.CanvasRenderingContext2DImpl;
import org.cocos2dx.lib.Cocos2dxEditBox;
import org.cocos2dx.lib.Cocos2dxGLTextureView;
import org.cocos2dx.lib.Cocos2dxHandler;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.cocos2dx.lib.InputActionDelegate;

public final class CocosGameView implements Cocos2dxHelper.Cocos2dxHelperListener {
    public static final Companion INSTANCE = new Companion(null);
    public final Activity activity;
    public final RoomCallbacks gameEngineJsbDelegate;
    public final ViewGroup rootView;
    public ActionButtonImpl actionButtonWidget;
    /**
     * Handed to the renderer in createRenderer, so it must be set before onCreate. startGame sets
     * it, and initEngineEnvironment clears it once it fires.
     */
    public Cocos2dxRenderer.OnGameEngineInitializedListener engineInitializedListener;
    public EditTextWidgetImpl editTextWidget;
    public Cocos2dxGLTextureView glView;
    public Cocos2dxHandler handler;
    /**
     * Set by initEngineEnvironment when the renderer reports the engine initialized; until then
     * resumeEngine does nothing.
     */
    public boolean engineReady;
    /**
     * Snapshot of the global Cocos2dxHelper.sActivityVersion taken in onCreate and compared
     * against the counter during teardown.
     */
    public int activityVersion;
    /**
     * Guards onDestroy so that repeated calls run its body only once.
     */
    public boolean destroyed;
    public boolean paused;

    public CocosGameView(Activity activity, ViewGroup viewGroup, RoomCallbacks gameEngineJsbDelegate) {
        this.activity = activity;
        this.rootView = viewGroup;
        this.gameEngineJsbDelegate = gameEngineJsbDelegate;
        // Starts paused, so resumeEngine does nothing until onResume clears the flag.
        this.paused = true;
    }

    public final Cocos2dxRenderer createRenderer(Context context) {
        // Any earlier GL view with the shared id is removed first, so the root view holds one
        // engine surface at a time.
        View oldView = this.rootView.findViewById(ViewIds.VIEW_ID);
        if (oldView != null) {
            this.rootView.removeView(oldView);
        }
        // The new view is also stored in the static helper field, replacing whatever view was
        // there before.
        Cocos2dxHelper.sCocos2DxGLTextureView = this.glView = createGLView(context);
        Cocos2dxRenderer cocos2dxRenderer = new Cocos2dxRenderer();
        cocos2dxRenderer.setOnGameEngineInitializedListener(this.engineInitializedListener);
        Cocos2dxGLTextureView cocos2dxGLTextureView = this.glView;
        if (cocos2dxGLTextureView != null) {
            cocos2dxGLTextureView.setCocos2dxRenderer(cocos2dxRenderer);
        }
        this.rootView.addView(this.glView);
        return cocos2dxRenderer;
    }

    public static final void applyKeepScreenOn(CocosGameView cocosGameView, boolean keepScreenOn) {
        Cocos2dxGLTextureView cocos2dxGLTextureView = cocosGameView.glView;
        if (cocos2dxGLTextureView != null) {
            cocos2dxGLTextureView.setKeepScreenOn(keepScreenOn);
        }
    }

    /**
     * Runs as the renderer's initialization listener. It installs GLThreadRunner as the run
     * environment, registers the engine delegate, drops the one-shot listener and marks the engine
     * ready. If onResume already ran, the closing resumeEngine call is what actually resumes the
     * engine.
     */
    public static final void initEngineEnvironment(CocosGameView cocosGameView) {
        GameJsbHelper gameJsbHelper = GameJsbHelper.INSTANCE;
        gameJsbHelper.setCreateRunEnvironment(GLThreadRunner.INSTANCE);
        gameJsbHelper.setGameEngineJsbDelegate(1, cocosGameView.gameEngineJsbDelegate);
        cocosGameView.engineInitializedListener = null;
        cocosGameView.engineReady = true;
        cocosGameView.resumeEngine();
    }

    public final Cocos2dxGLTextureView createGLView(Context context) {
        Cocos2dxGLTextureView cocos2dxGLTextureView = new Cocos2dxGLTextureView(context);
        cocos2dxGLTextureView.setId(ViewIds.VIEW_ID);
        return cocos2dxGLTextureView;
    }

    public final void initEditBox(Activity activity) {
        EditTextWidgetImpl editTextWidgetImpl = new EditTextWidgetImpl();
        this.editTextWidget = editTextWidgetImpl;
        this.actionButtonWidget = new ActionButtonImpl();
        // The input delegate routes engine text-input requests to the three Flutter-backed
        // widgets. The edit text and action button are kept in fields so that onEditTextChanged
        // and clickActionButton can reach them later.
        InputActionDelegate inputActionDelegate = new InputActionDelegate(activity, new RootWidgetImpl(), editTextWidgetImpl, this.actionButtonWidget);
        new Cocos2dxEditBox(activity, inputActionDelegate);
    }

    public final void onCreate(String path, String gameId, String cpId) {
        Logger.INSTANCE.info("mini_game_cocos2dx_delegate", "onCreate: " + this);
        // Pre-increments the global counter and keeps the new value, making this the newest
        // instance. For example, a counter of 2 becomes 3, and activityVersion is 3.
        this.activityVersion = ++Cocos2dxHelper.sActivityVersion;
        Cocos2dxHelper.changeGameRootPath(path, gameId, cpId);
        Cocos2dxHelper.init(this.activity, this);
        this.handler = new Cocos2dxHandler(this.activity);
        CanvasRenderingContext2DImpl.init(this.activity);
        createRenderer(this.activity);
        initEditBox(this.activity);
    }

    public final void onPause() {
        Logger.INSTANCE.info("mini_game_cocos2dx_delegate", "onPause()");
        // Set before the helper is paused, so an initialization callback arriving now will not
        // resume the engine.
        this.paused = true;
        Cocos2dxHelper.onPause();
        Cocos2dxGLTextureView cocos2dxGLTextureView = this.glView;
        if (cocos2dxGLTextureView != null) {
            cocos2dxGLTextureView.onPause();
        }
    }

    public final void onResume() {
        Logger.INSTANCE.info("mini_game_cocos2dx_delegate", "onResume()");
        this.paused = false;
        resumeEngine();
        Cocos2dxGLTextureView cocos2dxGLTextureView = this.glView;
        if (cocos2dxGLTextureView != null) {
            cocos2dxGLTextureView.onResume();
        }
    }

    /**
     * Example: onResume before initialization leaves the engine paused until initEngineEnvironment
     * runs, and initialization while paused waits for the next onResume.
     */
    public final void resumeEngine() {
        if (this.engineReady) {
            if (!this.paused) {
                Cocos2dxHelper.onResume();
            }
        }
    }

    @Override
    public void setKeepScreenOn(Activity activity, Boolean keepScreenOn) {
        keepScreenOn(activity, keepScreenOn);
    }

    @Override
    public void showDialog(String title, String msg) {
        // Posted to the handler as a message; before onCreate creates the handler, the dialog is
        // dropped.
        Message message = new Message();
        message.what = 1;
        message.obj = new Cocos2dxHandler.DialogMessage(title, msg);
        Cocos2dxHandler cocos2dxHandler = this.handler;
        if (cocos2dxHandler != null) {
            cocos2dxHandler.sendMessage(message);
        }
    }

    @Override
    public void runOnGLThread(Runnable runnable) {
        // A null runnable is ignored.
        if (runnable != null) {
            GLTextureView.Companion.runOnGlThread(runnable, false);
        }
    }

    public final void clickActionButton() {
        ActionButtonImpl actionButtonImpl = this.actionButtonWidget;
        if (actionButtonImpl != null) {
            actionButtonImpl.click();
        }
    }

    public final void destroyView() {
        // Read once so that the log line and the ownership check below use the same value.
        int currentVersion = Cocos2dxHelper.sActivityVersion;
        Logger.INSTANCE.debug("mini_game_cocos2dx_delegate", "destroyView: " + this + ", mActivityVersion:" + this.activityVersion + ", sActivityVersion:" + currentVersion);
        Cocos2dxGLTextureView cocos2dxGLTextureView = this.glView;
        if (cocos2dxGLTextureView != null) {
            // Detaches the GL view from whichever parent currently holds it, not necessarily
            // rootView.
            ViewParent parent = cocos2dxGLTextureView.getParent();
            ViewGroup viewGroup = parent instanceof ViewGroup ? (ViewGroup) parent : null;
            if (viewGroup != null) {
                viewGroup.removeView(cocos2dxGLTextureView);
            }
            // Only the most recent instance releases the shared engine resources.
            if (this.activityVersion >= currentVersion) {
                CanvasRenderingContext2DImpl.destroy();
                cocos2dxGLTextureView.releaseSurface();
            }
        }
        // Cleared even for an older instance, so later calls on this object find no GL view.
        this.glView = null;
    }

    public final void onDestroy() {
        if (!this.destroyed) {
            this.destroyed = true;
            int currentVersion = Cocos2dxHelper.sActivityVersion;
            Logger.INSTANCE.info("mini_game_cocos2dx_delegate", "onDestroy: " + this + ", mActivityVersion:" + this.activityVersion + ", sActivityVersion:" + currentVersion);
            // Same ownership rule as destroyView. For example, an instance at version 3 while the
            // counter is 4 releases nothing and only drops its reference.
            if (this.activityVersion >= currentVersion) {
                CanvasRenderingContext2DImpl.destroy();
                Cocos2dxHelper.release(this.activityVersion);
                Cocos2dxGLTextureView cocos2dxGLTextureView = this.glView;
                if (cocos2dxGLTextureView != null) {
                    cocos2dxGLTextureView.onDestroy(this.activityVersion, true);
                    ViewParent parent = cocos2dxGLTextureView.getParent();
                    ViewGroup viewGroup = parent instanceof ViewGroup ? (ViewGroup) parent : null;
                    if (viewGroup != null) {
                        viewGroup.removeView(cocos2dxGLTextureView);
                    }
                }
            }
            this.glView = null;
        }
    }

    /**
     * Stores the text in the widget, which also notifies the listener the engine registered;
     * before initEditBox this does nothing.
     */
    public final void onEditTextChanged(String text) {
        EditTextWidgetImpl editTextWidgetImpl = this.editTextWidget;
        if (editTextWidgetImpl != null) {
            editTextWidgetImpl.updateText(text);
        }
    }

    public void keepScreenOn(Activity activity, boolean keepScreenOn) {
        // Posted to the UI thread because it changes a view. The GL view is looked up when the
        // task runs, so a view destroyed in between is skipped.
        activity.runOnUiThread(() -> applyKeepScreenOn(this, keepScreenOn));
    }

    public final void startGame(String path, String gameId, String cpId) {
        GameJsbHelper.INSTANCE.setJsbBuiltinFilePath(GameManager.INSTANCE.getBuiltinJsPath());
        // Prefers the external script directory when it exists on disk and otherwise falls back to
        // the bundled inner path.
        if (new File(CocosGameFiles.INSTANCE.getTtJsDir()).exists()) {
            GameJsbHelper.INSTANCE.setTTJSFilePath(CocosGameFiles.INSTANCE.getTtJsDir());
        } else {
            String innerJsPath = GameManager.INSTANCE.getInnerJsPath();
            Logger.INSTANCE.debug("mini_game_cocos2dx_delegate", "use asset inner js " + innerJsPath);
            GameJsbHelper.INSTANCE.setTTJSFilePath(innerJsPath);
        }
        // Must be set before onCreate, because createRenderer passes the listener to the renderer
        // at that point.
        this.engineInitializedListener = () -> initEngineEnvironment(this);
        Logger.INSTANCE.debug("jswrapper", "----------------- startGame gameId: " + gameId + " -----------------");
        onCreate(path, gameId, cpId);
        // onResume clears paused here, but the engine itself resumes only after the initialization
        // listener has fired.
        onResume();
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
