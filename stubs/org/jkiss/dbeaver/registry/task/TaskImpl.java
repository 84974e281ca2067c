// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.registry.task;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.task.DBTTask;
import org.jkiss.dbeaver.model.task.DBTTaskRun;
import org.jkiss.dbeaver.model.task.DBTTaskType;

public class TaskImpl implements DBTTask {
    private final DBPProject project;
    private final String id;
    private final String name;
    private final String type;
    private final Map<String, Object> properties;
    private final Duration maxExecutionTime;
    private volatile DBTTaskRun lastRun;

    public TaskImpl(DBPProject project, String id, String name, String type, Map<String, Object> properties, Duration maxExecutionTime) {
        this.project = project;
        this.id = id;
        this.name = name;
        this.type = type;
        this.properties = new LinkedHashMap<>(properties);
        this.maxExecutionTime = maxExecutionTime;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public DBTTaskType getType() {
        // In this stub each call builds a new descriptor from the stored type id. Two results are
        // equal only through record equality on that id, and an unregistered id is reported only
        // when createHandler runs; the host's TaskImpl keeps the task type object it was given.
        return new TaskTypeDescriptor(type);
    }

    @Override
    public DBPProject getProject() {
        return project;
    }

    @Override
    public Map<String, Object> getProperties() {
        return properties;
    }

    @Override
    public Duration getMaxExecutionTime() {
        return maxExecutionTime;
    }

    @Override
    public DBTTaskRun getLastRun() {
        return lastRun;
    }

    void setLastRun(DBTTaskRun lastRun) {
        this.lastRun = lastRun;
    }
}
