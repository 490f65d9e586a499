/*
 * Dispatches native websocket events to Java listeners by socket handle. Native code calls
 * onMessage, onOpen, onError or onClose with a handle, and the listener registered for it through
 * addListener is invoked. Events for a handle with no listener are dropped.
 */
package com.dorratro.tt.websockets;

import androidx.collection.LongSparseArray;

public final class TWebSocketNativeListener {

    /**
     * Every read and write locks this map, and listeners run while the lock is held, so a slow
     * listener delays events and registrations for all sockets.
     */
    private final LongSparseArray<ITWebSocketNativeListener> listenerMap = new LongSparseArray<>();


    public final void onMessage(long ptr, byte[] buffer) {
        synchronized (listenerMap) {
            ITWebSocketNativeListener listener = listenerMap.get(ptr);
            if (listener != null) {
                listener.onMessage(buffer);
            }
        }
    }

    public final void onOpen(long ptr) {
        synchronized (listenerMap) {
            ITWebSocketNativeListener listener = listenerMap.get(ptr);
            if (listener != null) {
                listener.onOpen();
            }
        }
    }


    public final void onError(long ptr) {
        synchronized (listenerMap) {
            ITWebSocketNativeListener listener = listenerMap.get(ptr);
            if (listener != null) {
                listener.onError();
            }
        }
    }

    public final void onClose(long ptr) {
        synchronized (listenerMap) {
            ITWebSocketNativeListener listener = listenerMap.get(ptr);
            if (listener != null) {
                listener.onClose();
            }
            // After a close event the handle is unregistered, so a reused handle needs a new
            // addListener call before it gets events again.
            listenerMap.remove(ptr);
        }
    }


    public final void addListener(long ptr, ITWebSocketNativeListener listener) {
        synchronized (listenerMap) {
            listenerMap.put(ptr, listener);
        }
    }

    public final void removeListener(long ptr) {
        synchronized (listenerMap) {
            listenerMap.remove(ptr);
        }
    }
}
