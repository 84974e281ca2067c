// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.model.cli;

import java.util.concurrent.Callable;

/**
 * A picocli subcommand. The host hands it the context before it runs it.
 */
public abstract class CLIAbstractSubcommand implements Callable<Integer> {
    private CommandLineContext context;

    public abstract void run() throws CLIException;

    @Override
    public Integer call() throws CLIException {
        run();
        return 0;
    }

    public CommandLineContext context() {
        return context;
    }

    public void setContext(CommandLineContext context) {
        this.context = context;
    }
}
