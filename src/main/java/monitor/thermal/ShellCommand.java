/*
 * Runs one command in a fresh sh process and parses what it prints. execute starts the shell,
 * writes the subclass's buildCommand text and then exit, and reads all of standard output. It then
 * closes the streams, destroys the process and hands the text to parseResult. The process and
 * stream fields are shared by the steps of one execute call, and the stream fields are cleared
 * when it ends.
 */
package monitor.thermal;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public abstract class ShellCommand<T> {
    public final Runtime runtime = Runtime.getRuntime();
    public Process process;
    public DataOutputStream stdin;
    public BufferedReader stdout;

    public final void writeCommand() throws IOException {
        // start must have run first to create the process and stdin.
        if (process == null) {
            throw new RuntimeException("process must be not null");
        }
        String command = buildCommand();
        // A null or empty command writes nothing, so the shell receives only exit.
        if (command != null && !command.isEmpty()) {
            stdin.write(command.getBytes());
            stdin.flush();
        }
    }

    public final void writeExit() throws IOException {
        if (process == null) {
            throw new RuntimeException("process must be not null");
        }
        // exit makes sh end after the command and close its output, so readOutput reaches end of
        // stream instead of waiting for more.
        stdin.write("exit\n".getBytes());
        stdin.flush();
    }

    public final void start() throws IOException {
        Runtime runtime = this.runtime;
        if (runtime == null) {
            throw new RuntimeException("runtime must be not null");
        }
        // exec splits the string on whitespace, so the trailing newline is dropped and plain sh
        // runs.
        process = runtime.exec("sh\n");
        stdout = new BufferedReader(new InputStreamReader(process.getInputStream()));
        stdin = new DataOutputStream(process.getOutputStream());
    }

    /**
     * Each line is followed by a tab, so lines a and b give "a\tb\t" and no output gives ""; only
     * standard output is read.
     */
    public final String readOutput() throws IOException {
        StringBuilder result = new StringBuilder();
        while (true) {
            String line = stdout.readLine();
            if (line == null) {
                return result.toString();
            }
            result.append(line).append("\t");
        }
    }

    public abstract CommandResult<T> parseResult(String result);

    public abstract String buildCommand();

    public CommandResult<T> execute() {
        String output = null;
        try {
            start();
            writeCommand();
            writeExit();
            output = readOutput();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (stdin != null) {
                    stdin.close();
                }
                if (stdout != null) {
                    stdout.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                // Destroying the finished shell also closes its error stream.
                if (process != null) {
                    process.destroy();
                }
                // The stream fields are cleared, while process keeps the destroyed instance until
                // the next start.
                stdout = null;
                stdin = null;
            }
        }
        return parseResult(output);
    }
}
