package app.core.base;

/** Receives a failed precondition: tag, message and the cause if any (AppPreconditions reports it). */
public interface PreconditionFailureListener {
    void onFailure(String tag, String msg, Throwable throwable);
}
