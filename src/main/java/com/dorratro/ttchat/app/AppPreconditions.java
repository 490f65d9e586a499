/*
 * Handles precondition failures by logging them, with the throwable when one is given, and then
 * recording a wrapping exception to Crashlytics.
 */
package com.dorratro.ttchat.app;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.log.Logger;
import app.core.base.PreconditionFailureListener;

import kotlin.jvm.internal.Intrinsics;

public final class AppPreconditions implements PreconditionFailureListener {
    @Override
    public void onFailure(String tag, String msg, Throwable throwable) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(msg, "msg");
        if (throwable != null) {
            Logger.INSTANCE.error(tag, msg, throwable);
        } else {
            Logger.INSTANCE.error(tag, msg);
        }
        // The message joins tag and msg with an underscore: tag "net" and msg "timeout" give
        // "net_timeout", and the cause may be null.
        ReportException exception = new ReportException(tag + "_" + msg,  throwable);
        FirebaseCrashlytics.getInstance().recordException(exception);
    }

    /**
     * Carries the joined tag and message, plus any cause, as an exception Crashlytics can record.
     */
    public static final class ReportException  extends Exception {
        public ReportException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
