/*
 * Reacts to lifecycle events from a source by finding the observer wrapper tied to that source in
 * the owner ObserverSet and switching it on or off. On stop, the first wrapper for which
 * ObserverSet.shouldNotify(owner, wrapper, source) holds is deactivated. On start, that same
 * wrapper is reactivated and any pending value is flushed to it. On destroy, the observer list is
 * passed to s_2.v together with a matcher built on the same test. The owner field must be set
 * before events arrive, since each handled event reads it.
 */
package com.dorratro.base.lifecycle;

import c.s.h_2;
import c.s.k_2;
import c.s.m_2;

import common.lifecycle.data.core.ObserverSet;

import java.util.Iterator;

import m.p.s_2;
import m.u.c.l_2;
import m.u.d.n_2;

public final class DisposableLiveData$observe$1 implements k_2 {
    public ObserverSet owner;

    @Override
    public final void c(final m_2 source, h_2.a event) {
        switch (event) {
            case ON_STOP: {
                Object obj;
                // The loop leaves obj as the first matching wrapper, or null when the list is
                // empty or nothing matches, so at most one wrapper is touched per event.
                Iterator it = ObserverSet.getObservers(this.owner).iterator();
                while (true) {
                    if (!it.hasNext()) {
                        obj = null;
                        break;
                    }
                    obj = it.next();
                    ObserverSet.Wrapper wrapper = (ObserverSet.Wrapper) obj;
                    if (ObserverSet.shouldNotify(this.owner, wrapper, source)) {
                        break;
                    }
                }
                ObserverSet.Wrapper wrapper2 = (ObserverSet.Wrapper) obj;
                // A null result means no wrapper belongs to this source, and the stop event is
                // then ignored.
                if (wrapper2 != null) {
                    wrapper2.setActive(false);
                }
                break;
            }
            case ON_START: {
                Object obj2;
                // This uses the same first-match search as the stop branch, so start and stop
                // affect the same wrapper.
                Iterator it2 = ObserverSet.getObservers(this.owner).iterator();
                while (true) {
                    if (!it2.hasNext()) {
                        obj2 = null;
                        break;
                    }
                    obj2 = it2.next();
                    ObserverSet.Wrapper wrapper3 = (ObserverSet.Wrapper) obj2;
                    if (ObserverSet.shouldNotify(this.owner, wrapper3, source)) {
                        break;
                    }
                }
                ObserverSet.Wrapper wrapper4 = (ObserverSet.Wrapper) obj2;
                if (wrapper4 != null) {
                    wrapper4.setActive(true);
                    // Deliver a value that arrived while the observer was inactive.
                    if (ObserverSet.getPending(this.owner) != null) {
                        wrapper4.getDispatcher().dispatch(ObserverSet.getPending(this.owner));
                        // This reads pending again, so it must run before clearPending or the
                        // latest value would not be recorded.
                        ObserverSet.setLatestValue(this.owner, ObserverSet.getPending(this.owner));
                        ObserverSet.clearPending(this.owner, null);
                    }
                }
                break;
            }
            case ON_DESTROY: {
                // Matches the observers bound to the destroyed source.
                final class SourceMatcher extends n_2 implements l_2 {
                    SourceMatcher() {
                        super(1);
                    }

                    @Override
                    public Object invoke(Object obj) {
                        return invoke((ObserverSet.Wrapper) obj);
                    }

                    /**
                     * Returns true for each wrapper that shouldNotify ties to the destroyed
                     * source, which is captured from the enclosing call.
                     */
                    public final boolean invoke(ObserverSet.Wrapper wrapper) {
                        return ObserverSet.shouldNotify(DisposableLiveData$observe$1.this.owner, wrapper, source);
                    }
                }
                s_2.v(ObserverSet.getObservers(this.owner), new SourceMatcher());
                if (ObserverSet.getObservers(this.owner).isEmpty()) {
                    throw null;
                }
                break;
            }
            default:
                break;
        }
    }
}
