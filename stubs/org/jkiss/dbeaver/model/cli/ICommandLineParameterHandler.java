// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.model.cli;

import org.apache.commons.cli.CommandLine;

public interface ICommandLineParameterHandler {
    void handleParameter(CommandLine commandLine, String name, String value, CommandLineContext context);
}
