// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.model.impl.app;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.model.app.DBPPlatform;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.app.DBPWorkspace;
import org.jkiss.dbeaver.model.auth.SMSessionContext;

/**
 * The workspace folder and its projects. The active project is the application's default project
 * when the workspace has one.
 */
public abstract class BaseWorkspaceImpl implements DBPWorkspace {
    private final DBPPlatform platform;
    private final Path path;
    private final SMSessionContext authContext = new SMSessionContext() {
    };
    protected final Map<String, DBPProject> projects = new LinkedHashMap<>();

    protected BaseWorkspaceImpl(DBPPlatform platform, Path path) {
        this.platform = platform;
        this.path = path;
    }

    public DBPPlatform getPlatform() {
        return platform;
    }

    public SMSessionContext getAuthContext() {
        return authContext;
    }

    @Override
    public Path getAbsolutePath() {
        return path;
    }

    @Override
    public Path getMetadataFolder() {
        return path.resolve(".metadata");
    }

    @Override
    public DBPProject getActiveProject() {
        return projects.get(platform.getApplication().getDefaultProjectName());
    }

    @Override
    public DBPProject getProject(String name) {
        return projects.get(name);
    }

    @Override
    public List<DBPProject> getProjects() {
        return new ArrayList<>(projects.values());
    }
}
