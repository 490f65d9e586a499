package com.android.volley1;

import e.b.c.g_2;

/**
 * Only the response constructor sets networkResponse; the other two leave it null.
 */
public class NetworkError extends VolleyError {
    public NetworkError() {
    }

    public NetworkError(Throwable th) {
        super(th);
    }

    public NetworkError(g_2 networkResponse) {
        super(networkResponse);
    }
}
