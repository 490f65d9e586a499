/*
 * Wires a game view together from an activity, the lazily built root container and two bridge
 * delegates. createGameView builds the Cocos view around the root view, registers the operate
 * delegate globally on GameJsbHelper and adds a feedback module to it. The view creates no
 * renderer until its onCreate runs, which startGame does.
 */
package app.minigame.view;

import android.app.Activity;

import bridge.jsb.JsbBridge;
import game.cocos.CocosGameView;
import app.jsb.openapi.FeedbackJsbDelegate;

import com.dorratro.tt.cocoslib.CocosGameEngineJsbDelegate;
import com.dorratro.tt.gamebaselib.GameJsbHelper;

public final class GameViewAssembler {
    public final Activity activity;
    public final RootViewFactory rootViewFactory;
    public final CocosGameEngineJsbDelegate engineJsbDelegate;
    public final JsbBridge operateJsbDelegate;

    public GameViewAssembler(Activity activity, RootViewFactory rootViewFactory, CocosGameEngineJsbDelegate engineJsbDelegate, JsbBridge operateJsbDelegate) {
        this.activity = activity;
        this.rootViewFactory = rootViewFactory;
        this.engineJsbDelegate = engineJsbDelegate;
        this.operateJsbDelegate = operateJsbDelegate;
    }

    public final CocosGameView createGameView() {
        // The root view comes from the factory, so repeated calls share one container;
        // createRenderer later removes any older GL view from it.
        CocosGameView cocosGameView = new CocosGameView(this.activity, this.rootViewFactory.getRootView(), this.engineJsbDelegate);
        GameJsbHelper.INSTANCE.setGameOperateJsbDelegate(this.operateJsbDelegate);
        this.operateJsbDelegate.addModule(new FeedbackJsbDelegate());
        return cocosGameView;
    }
}
