package app.vap;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import m.u.d.m_2;
import m.u.d.n_2;

import n.a.k1;
import n.a.m1;

// Creates the single-thread dispatcher behind CoroutineLauncher.getDispatcher().
public final class DispatcherFactory extends n_2<k1> implements m.u.c.a<k1> {
    public static final DispatcherFactory INSTANCE = new DispatcherFactory();

    public DispatcherFactory() {
        super(0);
    }

    @Override
    public final k1 invoke() {
        // Every invoke makes a new executor with its own thread, so separate calls never share a
        // thread. Nothing here shuts that thread down.
        ExecutorService newSingleThreadExecutor = Executors.newSingleThreadExecutor();
        m_2.e(newSingleThreadExecutor, "newSingleThreadExecutor()");
        return m1.b(newSingleThreadExecutor);
    }
}
