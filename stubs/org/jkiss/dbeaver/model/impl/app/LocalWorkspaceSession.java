// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.model.impl.app;

import org.jkiss.dbeaver.model.app.DBPWorkspace;
import org.jkiss.dbeaver.model.auth.SMSession;
import org.jkiss.dbeaver.model.auth.SMSessionPrincipal;
import org.jkiss.dbeaver.model.secret.DBSSecretController;

/**
 * The session of the local user.
 */
public class LocalWorkspaceSession implements SMSession, SMSessionPrincipal {
    private final DBPWorkspace workspace;

    public LocalWorkspaceSession(DBPWorkspace workspace) {
        this.workspace = workspace;
    }

    public DBPWorkspace getWorkspace() {
        return workspace;
    }

    @Override
    public SMSessionPrincipal getSessionPrincipal() {
        return this;
    }

    @Override
    public String getUserName() {
        return System.getProperty("user.name");
    }

    @Override
    public String getUserDomain() {
        return System.getenv("USERDOMAIN");
    }

    /**
     * The host's own secret storage is not part of this stand-in.
     */
    public DBSSecretController getSecretController() {
        return null;
    }
}
