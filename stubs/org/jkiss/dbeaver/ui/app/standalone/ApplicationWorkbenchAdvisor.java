// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.ui.app.standalone;

import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.jkiss.dbeaver.model.app.DBPApplication;

public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {
    private final DBPApplication application;

    public ApplicationWorkbenchAdvisor(DBPApplication application) {
        this.application = application;
    }

    public DBPApplication getApplication() {
        return application;
    }

    @Override
    public String getInitialWindowPerspectiveId() {
        return "org.jkiss.dbeaver.core.perspective";
    }

    protected String[] getExcludedPreferencePageIds() {
        return new String[0];
    }

    @Override
    public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
        return new ApplicationWorkbenchWindowAdvisor(this, configurer);
    }
}
