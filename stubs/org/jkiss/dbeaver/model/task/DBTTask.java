// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.model.task;

import java.time.Duration;
import java.util.Map;

import org.jkiss.dbeaver.model.app.DBPProject;

public interface DBTTask {
    String getId();

    String getName();

    DBTTaskType getType();

    DBPProject getProject();

    Map<String, Object> getProperties();

    Duration getMaxExecutionTime();

    DBTTaskRun getLastRun();
}
