/*
 * Singleton that starts coroutines in one shared scope bound to the main dispatcher. Callers can
 * pass extra context and a start mode, and launch$default fills in defaults for omitted arguments.
 * getDispatcher gives a single-thread executor dispatcher, created by DispatcherFactory on first
 * access and reused afterwards.
 */
package app.vap;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.Job;

public final class CoroutineLauncher {
    public static final CoroutineLauncher INSTANCE = new CoroutineLauncher();
    /**
     * Public and non-final, so it can be replaced; blocks launched without a dispatcher in their
     * context run on Main.
     */
    public static CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getMain());
    /**
     * Kotlin's default lazy is synchronized, so only one executor dispatcher is ever created here.
     */
    public static final Lazy dispatcher = LazyKt.lazy(DispatcherFactory.INSTANCE);

    public final ExecutorCoroutineDispatcher getDispatcher() {
        return (ExecutorCoroutineDispatcher) dispatcher.getValue();
    }

    public final Job launch(CoroutineContext context, CoroutineStart start, Function2<? super CoroutineScope, ? super Continuation<? super Unit>, ? extends Object> block) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(start, "start");
        Intrinsics.checkNotNullParameter(block, "block");
        // The given context is merged onto the scope's, e.g. passing getDispatcher() runs the
        // block on that single background thread instead of Main.
        return BuildersKt.launch(scope, context, start, block);
    }

    // Fills in the default context and start for the arguments flagged in mask.
    public static Job launch$default(CoroutineLauncher launcher, CoroutineContext context, CoroutineStart start, Function2 block, int mask, Object obj) {
        // Bit 1 selects the context default and bit 2 the start default: mask 1 replaces only
        // context, mask 3 replaces both.
        if ((mask & 1) != 0) {
            context = EmptyCoroutineContext.INSTANCE;
        }
        if ((mask & 2) != 0) {
            start = CoroutineStart.DEFAULT;
        }
        return launcher.launch(context, start, block);
    }
}
