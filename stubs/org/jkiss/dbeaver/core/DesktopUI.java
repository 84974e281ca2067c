// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.core;

import org.eclipse.jface.dialogs.MessageDialog;
import org.jkiss.dbeaver.model.navigator.fs.DBNPathBase;
import org.jkiss.dbeaver.runtime.ui.DBPPlatformUI;
import org.jkiss.dbeaver.ui.UIUtils;

/**
 * Desktop UI: messages in dialogs on the UI thread.
 */
public class DesktopUI implements DBPPlatformUI {
    @Override
    public void initialize() {
    }

    @Override
    public void showError(String title, String message) {
        UIUtils.syncExec(() -> MessageDialog.openError(UIUtils.getActiveWorkbenchShell(), title, message));
    }

    @Override
    public void showError(String title, String message, Throwable error) {
        showError(title, message + "\n" + error.getMessage());
    }

    @Override
    public void showMessageBox(String title, String message, boolean error) {
        UIUtils.syncExec(() -> {
            if (error) {
                MessageDialog.openError(UIUtils.getActiveWorkbenchShell(), title, message);
            } else {
                MessageDialog.openInformation(UIUtils.getActiveWorkbenchShell(), title, message);
            }
        });
    }

    /**
     * The host itself offers no file system selector.
     */
    public DBNPathBase openFileSystemSelector(String title, boolean folder, int style, boolean binary, String[] filterExt, String defaultValue) {
        return null;
    }
}
