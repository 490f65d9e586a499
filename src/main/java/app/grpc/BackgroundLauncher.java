/*
 * Holds a process-wide coroutine scope bound to the main dispatcher and a lazily built
 * single-thread dispatcher for background work. launch starts every coroutine in that shared
 * scope. Work therefore runs on the main thread unless the caller passes a context, such as
 * getDispatcher(), that moves it onto the background thread. The scope field is static and
 * mutable, so each launch uses whichever scope it holds at the moment of the call.
 */
package app.grpc;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;
import kotlinx.coroutines.Job;

public final class BackgroundLauncher {

    public static final BackgroundLauncher instance = new BackgroundLauncher();

    public static CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getMain());
    /**
     * Built on the first getDispatcher() call, which is when the executor thread is created; every
     * later call gets that same dispatcher and thread.
     */
    public static final Lazy dispatcher = LazyKt.lazy(DispatcherFactory.INSTANCE);

    /**
     * Fills in defaults chosen by mask bits: bit 1 replaces context with EmptyCoroutineContext and
     * bit 2 replaces start with CoroutineStart.DEFAULT. For example, mask 3 ignores both passed
     * values, while mask 0 uses them as given.
     */
    public static Job launch$default(BackgroundLauncher launcher, CoroutineContext context, CoroutineStart start,
            Function2 block, int mask, Object marker) {
        return launcher.launch((mask & 1) != 0 ? EmptyCoroutineContext.INSTANCE : context,
                (mask & 2) != 0 ? CoroutineStart.DEFAULT : start, block);
    }

    public final ExecutorCoroutineDispatcher getDispatcher() {
        return (ExecutorCoroutineDispatcher) dispatcher.getValue();
    }

    public final Job launch(
            CoroutineContext context,
            CoroutineStart start,
            Function2<? super CoroutineScope, ? super Continuation<? super Unit>, ? extends Object> block) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(start, "start");
        Intrinsics.checkNotNullParameter(block, "block");
        // The given context is merged onto the scope's main-dispatcher context, so passing an
        // empty context keeps the coroutine on the main thread.
        return BuildersKt.launch(scope, context, start, block);
    }

    public static final class DispatcherFactory extends Lambda<ExecutorCoroutineDispatcher>
            implements Function0<ExecutorCoroutineDispatcher> {

        public static final DispatcherFactory INSTANCE = new DispatcherFactory();

        @Override
        public final ExecutorCoroutineDispatcher invoke() {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Intrinsics.checkNotNullExpressionValue(executor, "newSingleThreadExecutor()");
            return ExecutorsKt.from(executor);
        }

        public DispatcherFactory() {
            super(0);
        }
    }
}
