// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.ui;

import org.eclipse.ui.application.IWorkbenchWindowConfigurer;

public interface IWorkbenchWindowInitializer {
    void initializeWorkbenchWindow(IWorkbenchWindowConfigurer configurer);
}
