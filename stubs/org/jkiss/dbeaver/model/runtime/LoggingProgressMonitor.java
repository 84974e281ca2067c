// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.model.runtime;

/**
 * Writes the task and subtask names to the standard output.
 */
public class LoggingProgressMonitor extends VoidProgressMonitor {
    @Override
    public void beginTask(String name, int totalWork) {
        System.out.println(name);
    }

    @Override
    public void subTask(String name) {
        System.out.println("\t" + name);
    }
}
