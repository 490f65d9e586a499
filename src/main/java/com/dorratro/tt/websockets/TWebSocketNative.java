/*
 * JNI wrapper for native websocket objects, each addressed by the long handle that newObject
 * returns and that is passed back to the send, close and status calls. Event listeners are kept
 * per handle in one shared TWebSocketNativeListener. The class initialiser registers that
 * dispatcher with native code after loading the websocket library and its dependencies.
 */
package com.dorratro.tt.websockets;

public final class TWebSocketNative {

    public static final TWebSocketNative INSTANCE = new TWebSocketNative();

    /**
     * Declared before the static block, so it is already constructed when the initialiser passes
     * it to initListener.
     */
    private static final TWebSocketNativeListener nativeListener = new TWebSocketNativeListener();


    public final void setListener(
            long ptr, ITWebSocketNativeListener listener) {
        nativeListener.addListener(ptr, listener);
    }

    public final void removeListener(
            long ptr) {
        nativeListener.removeListener(ptr);
    }

    public final native long newObject(String str, String str1, String str2);

    public final native void release(long ptr);

    public final native void sendStr(long ptr, String str);

    public final native void sendCharArray(long ptr, char[] cArr, int length);

    public final native void sendByteArray(long ptr, byte[] buffer, int length);

    public final native void close(long ptr);

    public final native void closeReason(long ptr, int status, String reason);

    public final native boolean isOpen(long ptr);

    public final native boolean isClosed(long ptr);

    public final native String getTTUdpProtocol();

    public final native boolean isUdp(long ptr);

    private final native long initListener(TWebSocketNativeListener listener);

    private TWebSocketNative() {
    }


    static {
        // The libraries load in this order, compression and TLS first, so each is present before
        // the libraries that link against it.
        System.loadLibrary("z");
        System.loadLibrary("mbedcrypto");
        System.loadLibrary("mbedtls");
        System.loadLibrary("mbedx509");
        System.loadLibrary("uv");
        System.loadLibrary("websockets");
        System.loadLibrary("TTWebSocket");
        INSTANCE.initListener(nativeListener);
    }
}
