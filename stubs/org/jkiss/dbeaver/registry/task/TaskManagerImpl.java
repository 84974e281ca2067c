// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.registry.task;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.impl.app.BaseProjectImpl;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.task.DBTTask;
import org.jkiss.dbeaver.model.task.DBTTaskExecutionListener;
import org.jkiss.dbeaver.model.task.DBTTaskManager;
import org.jkiss.dbeaver.model.task.DBTTaskRun;
import org.jkiss.dbeaver.model.task.DBTTaskRunStatus;

/**
 * The project's tasks, saved in "tasks.json" in the project's metadata folder as
 * {id: {name, type, maxExecutionTime (seconds), properties}}. Each run is recorded on its task and
 * as a line in the statistics folder.
 */
public class TaskManagerImpl implements DBTTaskManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final BaseProjectImpl project;
    private final Path statisticsFolder;
    private final Map<String, TaskImpl> tasks = new LinkedHashMap<>();

    public TaskManagerImpl(BaseProjectImpl project, Path statisticsFolder) {
        this.project = project;
        this.statisticsFolder = statisticsFolder;
        Path file = getTasksFile();
        if (Files.exists(file)) {
            try {
                Map<String, Map<String, Object>> saved = GSON.fromJson(Files.readString(file), new TypeToken<Map<String, Map<String, Object>>>() {}.getType());
                saved.forEach((id, config) -> tasks.put(id, new TaskImpl(
                    project,
                    id,
                    (String) config.get("name"),
                    (String) config.get("type"),
                    (Map<String, Object>) config.getOrDefault("properties", Map.of()),
                    Duration.ofSeconds(((Number) config.getOrDefault("maxExecutionTime", 0)).longValue()))));
            } catch (Exception e) {
                throw new IllegalStateException("Error reading tasks from " + file, e);
            }
        }
    }

    public DBPProject getProject() {
        return project;
    }

    private Path getTasksFile() {
        return project.getMetadataFolder().resolve("tasks.json");
    }

    @Override
    public DBTTask[] getAllTasks() {
        return tasks.values().toArray(new DBTTask[0]);
    }

    @Override
    public DBTTask getTaskById(String id) {
        return tasks.get(id);
    }

    @Override
    public DBTTask getTaskByName(String name) {
        return tasks.values().stream().filter(task -> task.getName().equals(name)).findFirst().orElse(null);
    }

    /**
     * A failing handler does not fail the call: its error is recorded as the task's last run.
     */
    @Override
    public DBTTaskRunStatus runTask(DBRProgressMonitor monitor, DBTTask task, DBTTaskExecutionListener listener) throws DBException {
        Instant start = Instant.now();
        listener.taskStarted(task);
        Throwable error = null;
        try {
            task.getType().createHandler().executeTask(monitor, task, listener);
        } catch (Throwable e) {
            error = e;
        }
        DBTTaskRun run = new DBTTaskRun(start, Duration.between(start, Instant.now()), error == null, error == null ? null : error.getMessage());
        ((TaskImpl) task).setLastRun(run);
        try {
            Files.createDirectories(statisticsFolder);
            Files.writeString(statisticsFolder.resolve(task.getId() + ".log"),
                start + "\t" + run.duration().toMillis() + "\t" + (error == null ? "success" : run.getErrorMessage()) + "\n",
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new DBException("Error saving task run statistics", e);
        } finally {
            listener.taskFinished(task, null, error, null);
        }
        return new DBTTaskRunStatus(run);
    }

    public TaskRunJob scheduleTask(DBTTask task, DBTTaskExecutionListener listener) throws DBException {
        TaskRunJob job = new TaskRunJob(this, task, listener);
        job.schedule();
        return job;
    }

    @Override
    public void updateTaskConfiguration(DBTTask task) throws DBException {
        tasks.put(task.getId(), (TaskImpl) task);
        Map<String, Object> saved = new LinkedHashMap<>();
        for (TaskImpl t : tasks.values()) {
            saved.put(t.getId(), Map.of(
                "name", t.getName(),
                "type", t.getType().getId(),
                "maxExecutionTime", t.getMaxExecutionTime().toSeconds(),
                "properties", t.getProperties()));
        }
        try {
            Files.createDirectories(getTasksFile().getParent());
            Files.writeString(getTasksFile(), GSON.toJson(saved));
        } catch (IOException e) {
            throw new DBException("Error saving tasks", e);
        }
    }

    /**
     * Called about once a second while a scheduled task runs.
     */
    protected void cancelJobIfNeeded(TaskRunJob job) {
    }
}
