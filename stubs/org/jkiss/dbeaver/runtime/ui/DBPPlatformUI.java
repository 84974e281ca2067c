// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.runtime.ui;

public interface DBPPlatformUI {
    void initialize();

    void showError(String title, String message);

    void showError(String title, String message, Throwable error);

    void showMessageBox(String title, String message, boolean error);
}
