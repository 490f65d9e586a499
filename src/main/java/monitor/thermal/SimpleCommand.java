/*
 * Runs a fixed command line and returns its tab-joined output text unparsed.
 */
package monitor.thermal;

public class SimpleCommand extends ShellCommand<String> {
    public final String command;

    public SimpleCommand(String command) {
        this.command = command;
    }

    @Override
    public CommandResult<String> parseResult(String result) {
        return new StringResult(result);
    }

    @Override
    public String buildCommand() {
        // Adds the newline that makes sh run the line, so "ls /x" becomes "ls /x\n".
        if (!command.endsWith("\n")) {
            return command + "\n";
        }
        return command;
    }
}
