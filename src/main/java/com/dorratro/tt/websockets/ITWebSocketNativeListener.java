/*
 * Per-socket callbacks for a native websocket: received bytes, open, error and close.
 */
package com.dorratro.tt.websockets;

public interface ITWebSocketNativeListener {

    void onMessage(
            byte[] buffer);

    void onOpen();


    void onError();

    void onClose();
}
