// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.ui.app.standalone;

import org.apache.commons.cli.CommandLine;

public interface CommandLineParameterHandler {
    void handleParameter(CommandLine commandLine, String name, String value);
}
