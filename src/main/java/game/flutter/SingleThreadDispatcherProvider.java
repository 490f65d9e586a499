/*
 * Factory that GameScope's lazy dispatcher calls to build its dispatcher. It wraps a new
 * single-thread executor, so work sent to that dispatcher runs one task at a time on the same
 * thread. Kotlin's default lazy is synchronized, so the factory runs once and only one executor is
 * created.
 */
package game.flutter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

public final class SingleThreadDispatcherProvider extends Lambda<ExecutorCoroutineDispatcher> implements Function0<ExecutorCoroutineDispatcher> {
    public static final SingleThreadDispatcherProvider INSTANCE = new SingleThreadDispatcherProvider();

    public SingleThreadDispatcherProvider() {
        super(0);
    }

    @Override
    public final ExecutorCoroutineDispatcher invoke() {
        ExecutorService newSingleThreadExecutor = Executors.newSingleThreadExecutor();
        return ExecutorsKt.from(newSingleThreadExecutor);
    }
}
