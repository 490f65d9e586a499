/*
 * Flutter platform view that shows the game's root container. Creation and dispose each report
 * this object's hash to GameManager, and getView returns the factory's root view, which is built
 * on first access. Attaching to and detaching from the Flutter view only log.
 */
package game.cocos;

import android.view.View;

import app.log.Logger;
import game.config.GameManager;
import app.minigame.view.RootViewFactory;

import io.flutter.plugin.platform.PlatformView;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class GamePlatformView implements PlatformView {
    public static final Companion Companion = new Companion(null);

    public final RootViewFactory rootViewFactory;

    public GamePlatformView(RootViewFactory rootViewFactory) {
        this.rootViewFactory = rootViewFactory;
        Logger.INSTANCE.debug("mini_game_android_view", "init GamePlatformView");
        // hashCode is not overridden, so the identity hash is reported. dispose sends the same
        // value, which lets the two calls be matched.
        GameManager.INSTANCE.onPlatformViewAttached(hashCode());
    }

    @Override
    public void dispose() {
        Logger.INSTANCE.debug("mini_game_android_view", "dispose GamePlatformView");
        GameManager.INSTANCE.onPlatformViewDispose(hashCode());
    }

    @Override
    public View getView() {
        return this.rootViewFactory.getRootView();
    }

    @Override
    public void onFlutterViewAttached(View view) {
        Logger.INSTANCE.debug("mini_game_android_view", "onFlutterViewAttached " + getView());
    }

    @Override
    public void onFlutterViewDetached() {
        Logger.INSTANCE.debug("mini_game_android_view", "onFlutterViewDetached");
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
