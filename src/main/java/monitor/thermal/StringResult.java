/*
 * CommandResult holding raw command output text, which may be null.
 */
package monitor.thermal;

public class StringResult extends CommandResult<String> {
    public StringResult(String value) {
        super(value);
    }
}
