/*
 * Supplies the lazy initializer that CoroutineLauncher uses to build its single-thread coroutine
 * dispatcher.
 */
package app.vap;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

// Creates the single-thread dispatcher behind CoroutineLauncher.getDispatcher().
public final class DispatcherFactory extends Lambda<ExecutorCoroutineDispatcher> implements Function0<ExecutorCoroutineDispatcher> {
    public static final DispatcherFactory INSTANCE = new DispatcherFactory();

    public DispatcherFactory() {
        // Arity 0, matching Function0.
        super(0);
    }

    @Override
    public final ExecutorCoroutineDispatcher invoke() {
        // Each call builds a new executor; the lazy in CoroutineLauncher ensures it runs only
        // once.
        ExecutorService newSingleThreadExecutor = Executors.newSingleThreadExecutor();
        Intrinsics.checkNotNullExpressionValue(newSingleThreadExecutor, "newSingleThreadExecutor()");
        return ExecutorsKt.from(newSingleThreadExecutor);
    }
}
