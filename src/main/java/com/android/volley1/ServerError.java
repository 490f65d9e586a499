/*
 * Exception for server failures; its four constructors pass a response, a message or a cause
 * unchanged to VolleyError, or take nothing.
 */
package com.android.volley1;

import com.android.volley.NetworkResponse;

public class ServerError extends VolleyError {
    public ServerError(NetworkResponse networkResponse) {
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
