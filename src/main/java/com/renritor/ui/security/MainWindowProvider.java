/*
 * Gives the active workbench shell. close does nothing, so an instance can be used in
 * try-with-resources.
 */
package com.renritor.ui.security;

import org.eclipse.swt.widgets.Shell;
import org.jkiss.dbeaver.ui.UIUtils;

public class MainWindowProvider implements AutoCloseable {
    public Shell getActiveShell() {
        return UIUtils.getActiveWorkbenchShell();
    }

    @Override
    public void close() {
    }
}
