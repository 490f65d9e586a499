/*
 * Exception for network failures; its constructors pass a cause or a response unchanged to
 * VolleyError, or take nothing.
 */
package com.android.volley1;

import com.android.volley.NetworkResponse;

public class NetworkError extends VolleyError {
    public NetworkError() {
    }

    public NetworkError(Throwable th) {
        super(th);
    }

    public NetworkError(NetworkResponse networkResponse) {
        super(networkResponse);
    }
}
