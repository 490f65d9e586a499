/*
 * Base exception that carries an optional network response and a timing value; only the response
 * constructor sets the response, and the others leave it null.
 */
package com.android.volley1;

import com.android.volley.NetworkResponse;

public class VolleyError extends Exception {
    public final NetworkResponse networkResponse;
    /**
     * Stays 0 until setNetworkTimeMs is called, since no constructor sets it.
     */
    public long networkTimeMs;

    public VolleyError() {
        this.networkResponse = null;
    }

    public VolleyError(NetworkResponse response) {
        this.networkResponse = response;
    }

    public VolleyError(String exceptionMessage) {
        super(exceptionMessage);
        this.networkResponse = null;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        this.networkResponse = null;
    }

    public void setNetworkTimeMs(long networkTimeMs) {
        this.networkTimeMs = networkTimeMs;
    }
}
