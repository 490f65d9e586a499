/*
 * Holds the coroutine scope and the worker dispatcher used by game code. launch always starts
 * coroutines in the static scope, which runs on the main dispatcher unless the given context
 * overrides it. getDispatcher supplies a single-thread dispatcher that is created on first use,
 * and it can be passed as that context to move work off the main thread.
 */
package game.flutter;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.Job;

/**
 * 声明游戏使用的协程
 *
 */
public final class GameScope {
    public static final GameScope INSTANCE = new GameScope();

    /**
     * The field is public and non-final, so reassigning it changes the scope used by every later
     * launch.
     */
    public static CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getMain());
    public static final Lazy dispatcher = LazyKt.lazy(SingleThreadDispatcherProvider.INSTANCE);

    public final ExecutorCoroutineDispatcher getDispatcher() {
        return (ExecutorCoroutineDispatcher) dispatcher.getValue();
    }

    public final Job launch(CoroutineContext context, CoroutineStart coroutineStart, Function2<? super CoroutineScope, ? super Continuation<? super Unit>, ? extends Object> block) {
        return BuildersKt.launch(GameScope.scope, context, coroutineStart, block);
    }

    // 按 mask 位使用默认的 context 与 start
    public static Job launch$default(GameScope gameScope, CoroutineContext context, CoroutineStart start, Function2 block, int mask, Object marker) {
        // Example: mask 3 replaces both arguments, so the block is scheduled at once in scope on
        // the main dispatcher; mask 2 keeps the caller's context and only defaults the start mode.
        if ((mask & 1) != 0) {
            context = EmptyCoroutineContext.INSTANCE;
        }
        if ((mask & 2) != 0) {
            start = CoroutineStart.DEFAULT;
        }
        return gameScope.launch(context, start, block);
    }
}
