// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.model.task;

public interface DBTTaskExecutionListener {
    void taskStarted(DBTTask task);

    void taskFinished(DBTTask task, Object result, Throwable error, Object settings);

    void subTaskFinished(DBTTask task, Throwable error, Object settings);
}
