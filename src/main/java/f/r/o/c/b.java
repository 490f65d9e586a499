package f.r.o.c;

/** Receives a failed precondition: tag, message and the cause if any (AppPreconditions reports it). */
public interface b {
    void a(String tag, String msg, Throwable throwable);
}
