/*
 * Desktop workspace for the licensed edition that builds DesktopProjectAdvanced projects and
 * LocalWorkspaceSessionAdvanced sessions. It takes the query manager service from the plugin and
 * the session id from the running application. It also narrows project access under the
 * early-access program. Both early-access checks ask the current platform application at call
 * time, so a change in its status applies on the next check.
 */
package com.renritor.application;

import com.renritor.ee.qm.internal.QMPluginService;
import com.renritor.model.DBPApplicationEAP;
import com.renritor.model.qm.QMService;
import com.renritor.model.qm.QMServiceProvider;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.app.DBPApplication;
import org.jkiss.dbeaver.model.app.DBPPlatform;
import org.jkiss.dbeaver.model.auth.SMSession;
import org.jkiss.dbeaver.model.rcp.DesktopProjectImpl;
import org.jkiss.dbeaver.model.rcp.DesktopWorkspaceImpl;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.runtime.DBWorkbench;

public class DesktopWorkspaceAdvanced extends DesktopWorkspaceImpl implements QMServiceProvider {

    public DesktopWorkspaceAdvanced(DBPPlatform platform, IWorkspace eclipseWorkspace) {
        super(platform, eclipseWorkspace);
    }

    @Nullable
    @Override
    public QMService getActiveQueryManagerService() {
        // Returns whatever service the query manager plugin currently holds, which may be null.
        return QMPluginService.getQmService();
    }

    @Nullable
    @Override
    public String getQueryManagerSessionId() {
        // Assumes the platform application is a DBeaverApplicationPro. Any other application
        // causes a ClassCastException.
        return ((DBeaverApplicationPro) getPlatform().getApplication()).getQueryManagerSessionId();
    }

    @Override
    protected DesktopProjectImpl createProjectFrom(IProject project) {
        // Each project receives this workspace and the workspace's current auth context.
        return new DesktopProjectAdvanced(this, project, getAuthContext());
    }

    /**
     * Only default project is accessible on Early Access
     *
     * @param project project
     *
     * @return True if project is accessible
     */
    @Override
    protected boolean isProjectAccessible(IProject project) {
        final DBPApplication application = DBWorkbench.getPlatform().getApplication();
        // Under early access, only the project whose name equals the application's default project
        // name is accessible; if that name is P, a project named Q is hidden. Otherwise the base
        // rule applies.
        if (application instanceof DBPApplicationEAP app && app.isEarlyAccessProgram()) {
            return project.getName().equals(application.getDefaultProjectName());
        }
        return super.isProjectAccessible(project);
    }

    @Override
    public boolean canManageProjects() {
        final DBPApplication application = DBWorkbench.getPlatform().getApplication();
        // Project management is switched off entirely for early-access users; other applications
        // use the base rule.
        if (application instanceof DBPApplicationEAP app && app.isEarlyAccessProgram()) {
            return false;
        }
        return super.canManageProjects();
    }

    @NotNull
    @Override
    protected SMSession acquireWorkspaceSession(@NotNull DBRProgressMonitor monitor) {
        // The session is built from this workspace alone, and the monitor is not used.
        return new LocalWorkspaceSessionAdvanced(this);
    }
}
