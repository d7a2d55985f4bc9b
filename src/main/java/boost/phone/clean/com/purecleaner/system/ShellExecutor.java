/*
 * Runs shell commands through a "sh" process, or through "su" when root is requested. Each command
 * is written to the shell's stdin, followed by "exit". Optionally stdout and stderr are read and
 * the process is waited for. The process is always destroyed, and the result is returned as a
 * CommandResult. exec is the single-command form and always reads output.
 */
package boost.phone.clean.com.purecleaner.system;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class ShellExecutor {


    public static CommandResult exec(String command, boolean isRoot,
                                     boolean waitForExit) {

        // readOutput is fixed to true here, so output and errorOutput are non-null unless starting
        // the shell or writing to it throws first.
        return execCommands(new String[]{command}, isRoot, true,
                waitForExit);

    }

    public static CommandResult execCommands(String[] commands, boolean isRoot,
                                             boolean readOutput, boolean waitForExit) {

        // Stays -1 when no process runs, when an exception comes before the output or the wait, or
        // when readOutput and waitForExit are both false.
        int result = -1;

        if (commands == null || commands.length == 0) {

            // Null or empty input starts no process and returns -1 with both texts null.
            return new CommandResult(result, null, null);

        }

        Process process = null;

        BufferedReader resultReader = null;

        BufferedReader errorReader = null;

        DataOutputStream os = null;

        StringBuilder resultSb = null;

        StringBuilder errorSb = null;

        try {

            // All commands go through one shell's stdin, so they run in order in the same session
            // and share its state, such as the working directory.
            process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");

            os = new DataOutputStream(process.getOutputStream());

            // do some commands

            for (String command : commands) {

                // Null entries are skipped. Each other command is sent as one line, and getBytes
                // uses the platform default charset.
                if (command != null) {

                    os.write(command.getBytes());

                    os.writeBytes("\n");

                    os.flush();

                }

            }

            // Sending "exit" lets the shell end after the last command, so the readLine loops
            // below reach end of stream instead of waiting for more input.
            os.writeBytes("exit\n");

            os.flush();

            if (readOutput) {

                resultSb = new StringBuilder();

                errorSb = new StringBuilder();

                resultReader = new BufferedReader(new InputStreamReader(
                        process.getInputStream()));

                errorReader = new BufferedReader(new InputStreamReader(
                        process.getErrorStream()));

                String s;

                // Any stdout line makes exitCode 0, whatever the exit value. stdout is drained
                // completely before stderr is read.
                while ((s = resultReader.readLine()) != null) {

                    // Every stdout line gets its newline back, so three lines give "a\nb\nc\n".
                    resultSb.append(s).append('\n');

                    result = 0;

                }

                while ((s = errorReader.readLine()) != null) {

                    // Stderr lines are joined with no separator, so "a" and "b" become "ab".
                    errorSb.append(s);

                }

            }

            // Waiting only after the output is read, so that a child with more output than the
            // pipe holds is not left blocked. The exit value is kept unless stdout had a line.
            if (waitForExit) {

                int exitValue = process.waitFor();

                if (result != 0) {

                    result = exitValue;

                }

            }

        } catch (IOException e) {

            e.printStackTrace();

        } catch (Exception e) {

            // The exception is printed. The result keeps whatever code and partial text were set
            // before it.
            e.printStackTrace();

        } finally {

            try {

                if (os != null) {

                    os.close();

                }

                if (resultReader != null) {

                    resultReader.close();

                }

                if (errorReader != null) {

                    errorReader.close();

                }

            } catch (IOException e) {

                e.printStackTrace();

            }

            if (process != null) {

                // Destroys the process in every case, after the streams are closed, including when
                // it was not waited for.
                process.destroy();

            }

        }

        // The builders are null when readOutput was false, so output and errorOutput are null
        // then.
        return new CommandResult(result, resultSb == null ? null
                : resultSb.toString(), errorSb == null ? null : errorSb
                .toString());

    }

    /**
     * Mutable holder for what execCommands returns.
     */
    public static class CommandResult {

        /**
         * 0 if stdout had a line. Otherwise the process exit value if it was waited for. Otherwise
         * -1.
         */
        public int exitCode;

        public String output;

        public String errorOutput;

        public CommandResult(int exitCode, String output, String errorOutput) {

            this.exitCode = exitCode;

            this.output = output;

            this.errorOutput = errorOutput;

        }

    }

}
