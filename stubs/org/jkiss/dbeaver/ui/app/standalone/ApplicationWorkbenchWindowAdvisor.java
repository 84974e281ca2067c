// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.ui.app.standalone;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.ui.IWorkbenchWindowInitializer;
import org.jkiss.dbeaver.utils.GeneralUtils;

/**
 * Opens the main window; once it is open the registered window initializers run.
 */
public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {
    private static final Log log = Log.getLog(ApplicationWorkbenchWindowAdvisor.class);

    public ApplicationWorkbenchWindowAdvisor(ApplicationWorkbenchAdvisor advisor, IWorkbenchWindowConfigurer configurer) {
        // This stub drops the advisor argument, while the host's window advisor keeps it.
        super(configurer);
    }

    @Override
    public void preWindowOpen() {
        getWindowConfigurer().setTitle(computeProductTitle());
    }

    protected String computeProductTitle() {
        return GeneralUtils.getProductName() + " " + GeneralUtils.getPlainVersion();
    }

    protected boolean isRunWorkbenchInitializers() {
        return true;
    }

    @Override
    public void postWindowOpen() {
        if (isRunWorkbenchInitializers()) {
            initWorkbenchWindows();
        }
    }

    protected void initWorkbenchWindows() {
        for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor("org.jkiss.dbeaver.workbenchWindowInitializer")) {
            try {
                ((IWorkbenchWindowInitializer) element.createExecutableExtension("class")).initializeWorkbenchWindow(getWindowConfigurer());
            } catch (CoreException e) {
                log.error("Error running window initializer", e);
            }
        }
    }

    @Override
    public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
        return new ApplicationActionBarAdvisor(configurer);
    }
}
