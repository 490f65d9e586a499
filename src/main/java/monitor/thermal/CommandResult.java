/*
 * Base holder for a shell command's parsed value of type T.
 */
package monitor.thermal;

public abstract class CommandResult<T> {
    public final T value;

    public CommandResult(T value) {
        this.value = value;
    }
}
