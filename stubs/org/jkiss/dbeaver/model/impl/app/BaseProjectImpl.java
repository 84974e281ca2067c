// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.model.impl.app;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.app.DBPWorkspace;
import org.jkiss.dbeaver.model.task.DBTTaskManager;

/**
 * A project folder. Its metadata folder ".dbeaver" holds its settings ("project-settings.json") and
 * its tasks.
 */
public abstract class BaseProjectImpl implements DBPProject {
    private final DBPWorkspace workspace;
    private final String name;
    private final Path folder;
    private Map<String, Object> properties;
    private DBTTaskManager taskManager;

    protected BaseProjectImpl(DBPWorkspace workspace, String name, Path folder) {
        this.workspace = workspace;
        this.name = name;
        this.folder = folder;
    }

    @Override
    public String getName() {
        return name;
    }

    public DBPWorkspace getWorkspace() {
        return workspace;
    }

    public Path getMetadataFolder() {
        return folder.resolve(".dbeaver");
    }

    public synchronized Object getProjectProperty(String name) {
        if (properties == null) {
            Path file = getMetadataFolder().resolve("project-settings.json");
            try {
                properties = Files.exists(file) ? new Gson().fromJson(Files.readString(file), Map.class) : Map.of();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return properties.get(name);
    }

    @Override
    public synchronized DBTTaskManager getTaskManager() {
        if (taskManager == null) {
            taskManager = createTaskManager();
        }
        return taskManager;
    }

    protected abstract DBTTaskManager createTaskManager();
}
