package app.vap;

import m.g_2;
import m.o_2;
import m.r.h_2;
import m.u.c.p_2;
import m.u.d.m_2;

import n.a.a1;
import n.a.k1;
import n.a.l0;
import n.a.m0;
import n.a.n0;
import n.a.u1;

public final class CoroutineLauncher {
    public static final CoroutineLauncher INSTANCE = new CoroutineLauncher();
    /**
     * Every launch call runs in this single shared scope.
     */
    public static l0 scope = m0.a(a1.c());
    public static final m.f_2 dispatcher$delegate = g_2.a(DispatcherFactory.INSTANCE);

    public final k1 getDispatcher() {
        return (k1) dispatcher$delegate.getValue();
    }

    public final u1 launch(m.r.g_2 context, n0 start, p_2<? super l0, ? super m.r.d_2<? super o_2>, ? extends Object> block) {
        m_2.f(context, "context");
        m_2.f(start, "start");
        m_2.f(block, "block");
        // The given context and start apply to this one coroutine only.
        return n.a.h_2.a(scope, context, start, block);
    }

    // Fills in the default context and start for the arguments flagged in mask.
    public static u1 launch$default(CoroutineLauncher launcher, m.r.g_2 context, n0 start, p_2 block, int mask, Object obj) {
        if ((mask & 1) != 0) {
            context = h_2.a;
        }
        if ((mask & 2) != 0) {
            start = n0.DEFAULT;
        }
        return launcher.launch(context, start, block);
    }
}
