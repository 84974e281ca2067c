// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.ui;

public class UIExecutionQueue {
    public static void queueExec(Runnable runnable) {
        UIUtils.asyncExec(runnable);
    }
}
