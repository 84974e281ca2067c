// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.ui;

import org.eclipse.swt.program.Program;

public class ShellUtils {
    public static void launchProgram(String path) {
        Program.launch(path);
    }
}
