/*
 * Receives each log line as a string through onLog, which subclasses must implement.
 */
package app.log;

public abstract class LogListener {
    public abstract void onLog(String log);
}
