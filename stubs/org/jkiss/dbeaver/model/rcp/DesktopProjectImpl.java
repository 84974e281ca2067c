// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.model.rcp;

import javax.crypto.SecretKey;

import org.eclipse.core.resources.IProject;
import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;
import org.jkiss.dbeaver.model.auth.SMSessionContext;
import org.jkiss.dbeaver.model.impl.app.BaseProjectImpl;
import org.jkiss.dbeaver.model.impl.app.BaseWorkspaceImpl;
import org.jkiss.dbeaver.model.impl.app.DefaultValueEncryptor;
import org.jkiss.dbeaver.model.task.DBTTaskManager;
import org.jkiss.dbeaver.registry.task.TaskManagerImpl;

public class DesktopProjectImpl extends BaseProjectImpl implements RCPProject {
    private static final String LOCAL_KEY_PASSWORD = "local-project-key";

    private final IProject project;
    private DBPDataSourceRegistry dataSourceRegistry;

    public DesktopProjectImpl(BaseWorkspaceImpl workspace, IProject project, SMSessionContext sessionContext) {
        super(workspace, project.getName(), project.getLocation().toPath());
        this.project = project;
    }

    @Override
    public IProject getEclipseProject() {
        return project;
    }

    public synchronized DBPDataSourceRegistry getDataSourceRegistry() {
        if (dataSourceRegistry == null) {
            dataSourceRegistry = createDataSourceRegistry();
        }
        return dataSourceRegistry;
    }

    protected DBPDataSourceRegistry createDataSourceRegistry() {
        // This stub always gives null, so getDataSourceRegistry caches and returns null. In
        // DBeaver, a project builds a working data source registry here.
        return null;
    }

    @Override
    protected DBTTaskManager createTaskManager() {
        return new TaskManagerImpl(this, getWorkspace().getMetadataFolder().resolve("task-stats"));
    }

    public boolean isUseSecretStorage() {
        return false;
    }

    public boolean isEncryptedProject() {
        return false;
    }

    public boolean isPasswordProtected() {
        return false;
    }

    /**
     * The host's built-in key for projects that have no password of their own.
     */
    public SecretKey getLocalSecretKey() {
        return DefaultValueEncryptor.makeSecretKeyFromPassword(LOCAL_KEY_PASSWORD);
    }

    public boolean isValidSecretKey(SecretKey key) {
        return true;
    }
}
