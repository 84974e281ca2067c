// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.model.cli;

public class CLIException extends Exception {
    private final short exitCode;

    public CLIException(String message, short exitCode) {
        super(message);
        this.exitCode = exitCode;
    }

    public CLIException(String message, Exception cause, short exitCode) {
        super(message, cause);
        this.exitCode = exitCode;
    }

    public short getExitCode() {
        return exitCode;
    }
}
