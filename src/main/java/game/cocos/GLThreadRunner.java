/*
 * Function object that CocosGameView installs as the engine's run environment. invoke takes a
 * Function0, queues it on the GL thread through Cocos2dxHelper and returns Unit at once without
 * waiting. An argument that is not a Function0 fails the cast.
 */
package game.cocos;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.cocos2dx.lib.Cocos2dxHelper;

public final class GLThreadRunner extends Lambda implements Function1 {
    public static final GLThreadRunner INSTANCE = new GLThreadRunner();

    public GLThreadRunner() {
        super(1);
    }

    @Override
    public Object invoke(Object obj) {
        runOnGlThread((Function0) obj);
        return Unit.INSTANCE;
    }

    public final void runOnGlThread(Function0<Unit> action) {
        Cocos2dxHelper.runOnGLThread(() -> invokeAction(action));
    }

    public static final void invokeAction(Function0 action) {
        action.invoke();
    }
}
