package com.android.volley1;

import e.b.c.g_2;

/**
 * Only the response constructor sets networkResponse; the other three leave it null.
 */
public class ServerError extends VolleyError {
    public ServerError(g_2 networkResponse) {
        super(networkResponse);
    }

    public ServerError() {
    }

    public ServerError(String message) {
        super(message);
    }

    public ServerError(Throwable throwable) {
        super(throwable);
    }
}
