/*
 * Desktop workspace that creates DesktopProjectAdvanced projects and a
 * LocalWorkspaceSessionAdvanced session. It acts as the query manager provider by delegating to
 * the plugin's QM service and to the application's session id and runtime state. When the
 * application is an early-access program build, only the default project is accessible and project
 * management is turned off.
 */
package com.renritor.application;

import com.renritor.ee.qm.QMRuntimeState;
import com.renritor.ee.qm.internal.QMPluginService;
import com.renritor.model.DBPApplicationEAP;
import com.renritor.model.qm.QMService;
import com.renritor.model.qm.QMServiceProvider;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.jkiss.dbeaver.model.app.DBPApplication;
import org.jkiss.dbeaver.model.app.DBPPlatform;
import org.jkiss.dbeaver.model.auth.SMSession;
import org.jkiss.dbeaver.model.rcp.DesktopProjectImpl;
import org.jkiss.dbeaver.model.rcp.DesktopWorkspaceImpl;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.utils.GeneralUtils;

public class DesktopWorkspacePro extends DesktopWorkspaceImpl implements QMServiceProvider {

    public DesktopWorkspacePro(DBPPlatform platform, IWorkspace eclipseWorkspace) {
        super(platform, eclipseWorkspace);
    }

    @Override
    public QMService getActiveQueryManagerService() {
        return QMPluginService.getQmService();
    }

    @Override
    public String getQueryManagerSessionId() {
        // The cast throws ClassCastException if the platform application is of any other type.
        return ((DBeaverApplicationPro) getPlatform().getApplication()).getQueryManagerSessionId();
    }

    @Override
    public boolean isQueryManagerUnavailable() {
        QMRuntimeState state = GeneralUtils.adapt(getPlatform().getApplication(), QMRuntimeState.class);
        // The query manager is reported unavailable only when the application adapts to
        // QMRuntimeState and that state is flagged; QMStartup.markUnavailable sets the flag
        // through the same adapter.
        return state != null && state.isQueryManagerUnavailable();
    }

    @Override
    protected DesktopProjectImpl createProjectFrom(IProject project) {
        return new DesktopProjectAdvanced(this, project, getAuthContext());
    }

    @Override
    protected boolean isProjectAccessible(IProject project) {
        DBPApplication application = DBWorkbench.getPlatform().getApplication();
        // An early-access build exposes only the project whose name equals the application's
        // default project name.
        if (application instanceof DBPApplicationEAP && ((DBPApplicationEAP) application).isEarlyAccessProgram()) {
            return project.getName().equals(application.getDefaultProjectName());
        }
        return super.isProjectAccessible(project);
    }

    @Override
    public boolean canManageProjects() {
        DBPApplication application = DBWorkbench.getPlatform().getApplication();
        if (application instanceof DBPApplicationEAP && ((DBPApplicationEAP) application).isEarlyAccessProgram()) {
            return false;
        }
        return super.canManageProjects();
    }

    @Override
    protected SMSession acquireWorkspaceSession(DBRProgressMonitor monitor) {
        // A new session object is created on each call, and the monitor is not consulted.
        return new LocalWorkspaceSessionAdvanced(this);
    }
}
