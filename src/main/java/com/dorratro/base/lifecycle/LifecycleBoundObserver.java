/*
 * Turns Android lifecycle changes into an active/inactive signal delivered through the callback.
 * On each state change it compares the owner's current state with minState, which defaults to
 * STARTED, and reports only real transitions. Once the state is DESTROYED, it removes itself from
 * the lifecycle and reports inactivity with detached set to true. The callback may be null, in
 * which case transitions still update active but nothing is notified.
 */
package com.dorratro.base.lifecycle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class LifecycleBoundObserver implements LifecycleEventObserver {
    public static final Companion Companion = new Companion(null);
    public boolean active;
    // Receives (active, detached).
    public Function2<? super Boolean, ? super Boolean, Unit> callback;
    public boolean observing;
    public final Lifecycle.State minState;

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * When bit 1 of mask is set, the given state is ignored and STARTED is used, so the
     * no-argument constructor ends up with minState STARTED.
     */
    public LifecycleBoundObserver(Lifecycle.State state, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? Lifecycle.State.STARTED : state);
    }

    public final void detach(LifecycleOwner source) {
        source.getLifecycle().removeObserver(this);
        // Unlike an ordinary stop, the callback receives detached as true here.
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
     * For example, with minState STARTED, RESUMED gives true and CREATED gives false, following
     * the enum order that isAtLeast compares.
     */
    public final boolean isActiveState(Lifecycle.State state) {
        return state.isAtLeast(this.minState);
    }

    public final void onActive() {
        Function2<? super Boolean, ? super Boolean, Unit> listener = this.callback;
        if (listener != null) {
            listener.invoke(true, false);
        }
    }

    public final void onInactive(boolean detached) {
        Function2<? super Boolean, ? super Boolean, Unit> listener = this.callback;
        if (listener != null) {
            listener.invoke(false, Boolean.valueOf(detached));
        }
    }

    public final void setActive(boolean newActive) {
        // A repeated value is ignored, so the callback fires once per transition, not once per
        // event.
        if (newActive != this.active) {
            this.active = newActive;
            if (newActive) {
                onActive();
            } else {
                // Mask 1 makes the bridge pass detached as false, which separates an ordinary
                // deactivation from detach.
                onInactive$default(this, false, 1, null);
            }
        }
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        Lifecycle lifecycle = source.getLifecycle();
        // This is checked first so that a destroyed owner is detached rather than only marked
        // inactive; the event argument itself is never consulted.
        if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
            detach(source);
            return;
        }
        Lifecycle.State state = source.getLifecycle().getCurrentState();
        setActive(isActiveState(state));
    }

    public LifecycleBoundObserver(Lifecycle.State state) {
        this.minState = state;
    }

    public LifecycleBoundObserver() {
        this(null, 1, null);
    }
}
