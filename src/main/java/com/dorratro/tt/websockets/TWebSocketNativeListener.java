package com.dorratro.tt.websockets;

import c.f.d_2;

/**
 * The native side calls into this dispatcher with a socket handle. An event for a handle with no
 * registered listener is dropped.
 */
public final class TWebSocketNativeListener {

    private final d_2<ITWebSocketNativeListener> listenerMap = new d_2<>();


    public final void onMessage(long ptr, byte[] buffer) {
        // The lock is held during the listener call. Callbacks are serialized, and add or remove
        // from another thread waits until the call returns.
        synchronized (listenerMap) {
            Object listener = listenerMap.f(ptr);
            if (listener != null) {
                ((ITWebSocketNativeListener) listener).onMessage(buffer);
            }
        }
    }

    public final void onOpen(long ptr) {
        synchronized (listenerMap) {
            Object listener = listenerMap.f(ptr);
            if (listener != null) {
                ((ITWebSocketNativeListener) listener).onOpen();
            }
        }
    }


    public final void onError(long ptr) {
        synchronized (listenerMap) {
            Object listener = listenerMap.f(ptr);
            if (listener != null) {
                ((ITWebSocketNativeListener) listener).onError();
            }
        }
    }

    public final void onClose(long ptr) {
        synchronized (listenerMap) {
            Object listener = listenerMap.f(ptr);
            if (listener != null) {
                ((ITWebSocketNativeListener) listener).onClose();
            }
            // After close is delivered, the entry is cleared with the same map call removeListener
            // uses. A later event for this ptr finds nothing.
            listenerMap.l(ptr);
        }
    }


    public final void addListener(long base, ITWebSocketNativeListener listener) {
        synchronized (listenerMap) {
            listenerMap.k(base, listener);
        }
    }

    public final void removeListener(long ptr) {
        synchronized (listenerMap) {
            listenerMap.l(ptr);
        }
    }
}
