/*
 * A local workspace session that returns the shared SecurePreferencesSecretController instance as
 * its secret controller; everything else is inherited from LocalWorkspaceSession.
 */
package com.renritor.application;

import com.renritor.application.security.SecurePreferencesSecretController;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.app.DBPWorkspace;
import org.jkiss.dbeaver.model.impl.app.LocalWorkspaceSession;
import org.jkiss.dbeaver.model.secret.DBSSecretController;

public class LocalWorkspaceSessionAdvanced extends LocalWorkspaceSession {
    public LocalWorkspaceSessionAdvanced(@NotNull DBPWorkspace workspace) {
        super(workspace);
    }

    @NotNull
    @Override
    public DBSSecretController getSecretController() {
        return SecurePreferencesSecretController.INSTANCE;
    }
}
