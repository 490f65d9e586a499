package creativemaybeno.wakelock;

/** Thrown by WakelockController when no activity is attached to act on. */
public class NoActivityException extends Exception {
    public NoActivityException() {
        super("wakelock requires a foreground activity");
    }
}
