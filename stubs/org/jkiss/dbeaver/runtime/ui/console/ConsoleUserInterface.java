// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.runtime.ui.console;

import org.jkiss.dbeaver.runtime.ui.DBPPlatformUI;

/**
 * Headless UI: messages go to the standard error stream.
 */
public class ConsoleUserInterface implements DBPPlatformUI {
    @Override
    public void initialize() {
    }

    @Override
    public void showError(String title, String message) {
        System.err.println(title + ": " + message);
    }

    @Override
    public void showError(String title, String message, Throwable error) {
        System.err.println(title + ": " + message + " (" + error + ")");
    }

    @Override
    public void showMessageBox(String title, String message, boolean error) {
        System.err.println(title + ": " + message);
    }
}
