/*
 * Unchecked exception carrying a numeric code, a message and a sub-code that defaults to 0; it is
 * built on CancellationException, which is an IllegalStateException.
 */
package com.dorratro.tt.core.service;

import java.util.concurrent.CancellationException;

/**
 * Alert 异常
 */
public final class AlertException extends CancellationException {

    public final int code;
    public final String message;
    public final int subCode;

    public AlertException(int code, String message) {
        this(code, message, 0);
    }

    public AlertException(int code, String message, int subCode) {
        this(code, message, subCode, null);
    }

    public AlertException(int code, String message, int subCode, Throwable cause) {
        super(message);
        this.code = code;
        this.message = message;
        this.subCode = subCode;
        if (cause != null) {
            // CancellationException has only message constructors, so a non-null cause is attached
            // through initCause instead.
            initCause(cause);
        }
    }
}
