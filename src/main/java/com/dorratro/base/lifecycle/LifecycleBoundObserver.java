package com.dorratro.base.lifecycle;

import c.s.h_2;
import c.s.k_2;
import c.s.m_2;

import m.o_2;
import m.u.c.p_2;
import m.u.d.g_2;

public final class LifecycleBoundObserver implements k_2 {
    public static final Companion Companion = new Companion(null);
    public boolean active;
    // Receives (active, detached).
    public p_2<? super Boolean, ? super Boolean, o_2> callback;
    public boolean observing;
    public final h_2.b_2 minState;

    public static final class Companion {
        public Companion() {
        }

        public Companion(g_2 marker) {
            this();
        }
    }

    public LifecycleBoundObserver(h_2.b_2 state, int mask, g_2 marker) {
        // Bit 1 of the mask means no state was given, so minState falls back to STARTED.
        this((mask & 1) != 0 ? h_2.b_2.STARTED : state);
    }

    public final void detach(m_2 source) {
        source.getLifecycle().c(this);
        // The callback gets (false, true) even if the observer was already inactive, and the
        // active flag is left unchanged.
        onInactive(true);
        this.observing = false;
    }

    // Default-argument bridge: detached defaults to false.
    public static void onInactive$default(LifecycleBoundObserver observer, boolean detached, int mask, Object unused) {
        if ((mask & 1) != 0) {
            detached = false;
        }
        observer.onInactive(detached);
    }

    /**
     * For example, with minState STARTED, STARTED and RESUMED count as active and CREATED does
     * not.
     */
    public final boolean isActiveState(h_2.b_2 state) {
        return state.isAtLeast(this.minState);
    }

    public final void onActive() {
        p_2<? super Boolean, ? super Boolean, o_2> listener = this.callback;
        if (listener != null) {
            listener.invoke(true, false);
        }
    }

    public final void onInactive(boolean detached) {
        p_2<? super Boolean, ? super Boolean, o_2> listener = this.callback;
        if (listener != null) {
            listener.invoke(false, Boolean.valueOf(detached));
        }
    }

    public final void setActive(boolean newActive) {
        // The callback fires only on a real change, so repeated events in the same state notify
        // nothing.
        if (newActive != this.active) {
            this.active = newActive;
            if (newActive) {
                onActive();
            } else {
                onInactive$default(this, false, 1, null);
            }
        }
    }

    @Override
    public void c(m_2 source, h_2.a event) {
        h_2 lifecycle = source.getLifecycle();
        // A destroyed source detaches instead of recomputing the active state, so no setActive
        // call follows.
        if (lifecycle.b() == h_2.b_2.DESTROYED) {
            detach(source);
            return;
        }
        h_2 lifecycle2 = source.getLifecycle();
        h_2.b_2 state = lifecycle2.b();
        setActive(isActiveState(state));
    }

    public LifecycleBoundObserver(h_2.b_2 state) {
        this.minState = state;
    }

    public LifecycleBoundObserver() {
        // The no-argument form observes with minState STARTED.
        this(null, 1, null);
    }
}
