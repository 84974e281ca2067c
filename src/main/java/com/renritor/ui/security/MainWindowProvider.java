package com.renritor.ui.security;

import org.eclipse.swt.widgets.Shell;
import org.jkiss.dbeaver.ui.UIUtils;

/**
 * Gives the shell a password dialog opens over: the active shell of the UI thread, else its first
 * open shell, else null (the dialog then has no parent). It holds nothing to release.
 */
public class MainWindowProvider implements AutoCloseable {
    public Shell getActiveShell() {
        return UIUtils.getActiveWorkbenchShell();
    }

    @Override
    public void close() {
    }
}
