// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.model.qm;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.auth.SMSession;
import org.jkiss.dbeaver.model.rcp.DesktopWorkspaceImpl;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.runtime.DBWorkbench;

public class QMUtils {
    public static SMSession getWorkspaceSession(DBRProgressMonitor monitor) throws DBException {
        if (DBWorkbench.getPlatform().getWorkspace() instanceof DesktopWorkspaceImpl workspace) {
            return workspace.getWorkspaceSession(monitor);
        }
        throw new DBException("No workspace session");
    }
}
