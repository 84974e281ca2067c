/*
 * Runs one task without the UI, chosen by an identifier that is either a bare task name or
 * @project:taskName. The project is the named one, or else the active project, or else the first
 * project in the workspace. The task is found by id first, then by name. The given parameters are
 * merged into its taskVariables property, and the task is run through its project's task manager.
 * After a normal return, a taskExecuted event with project name and task id is fired when an
 * instance client can be created. Callers share one lazily created instance.
 */
package com.renritor.application.cli;

import com.renritor.application.DBeaverApplicationPro;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.app.DBPWorkspace;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.task.DBTTask;
import org.jkiss.dbeaver.model.task.DBTTaskExecutionListener;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.app.standalone.rpc.IInstanceController;

public class HeadlessTaskExecutor {
    private static final Log log = Log.getLog(HeadlessTaskExecutor.class);

    private static final String TASK_LOG_PREFIX = "[TASK] ";

    private static HeadlessTaskExecutor instance;

    /**
     * Synchronized so concurrent first calls still create a single instance.
     */
    public static synchronized HeadlessTaskExecutor getInstance() {
        if (instance == null) {
            instance = new HeadlessTaskExecutor();
        }
        return instance;
    }

    public DBTTask runTask(DBRProgressMonitor monitor, String taskIdentifier, Map<String, String> parameters) throws DBException {
        String projectName = null;
        String taskName = taskIdentifier;
        // Example: @Sales:nightly gives project Sales and task nightly; @nightly, which has no
        // colon, is kept whole as the task name and the default project lookup is used.
        if (taskIdentifier.startsWith("@")) {
            int divPos = taskIdentifier.indexOf(':');
            if (divPos != -1) {
                projectName = taskIdentifier.substring(1, divPos);
                taskName = taskIdentifier.substring(divPos + 1);
            }
        }

        DBPWorkspace workspace = DBWorkbench.getPlatform().getWorkspace();
        DBPProject project;
        if (projectName == null) {
            project = workspace.getActiveProject();
            if (project == null) {
                List<? extends DBPProject> allProjects = workspace.getProjects();
                // Falls back to the first listed project when none is active; an empty workspace
                // ends in the error below.
                project = allProjects.isEmpty() ? null : allProjects.get(0);
                if (project == null) {
                    throw new DBException("No projects found in workspace " + workspace.getAbsolutePath());
                }
            }
        }else {
            project = workspace.getProject(projectName);
            if (project == null) {
                throw new DBException("Project '" + projectName + "' not found in workspace " + workspace.getAbsolutePath());
            }
        }

        // Id lookup wins, so a string that is one task's id and another task's name selects the id
        // match.
        DBTTask task = project.getTaskManager().getTaskById(taskName);
        if (task == null) {
            task = project.getTaskManager().getTaskByName(taskName);
        }
        if (task == null) {
            throw new DBException("Task '" + taskName + "' not found in project '" + project.getName() + "'");
        }
        log.debug(TASK_LOG_PREFIX + "Execute task " + task.getName());

        // Listener with empty callbacks; the caller reads the outcome from the task's last run
        // instead.
        DBTTaskExecutionListener listener = new DBTTaskExecutionListener() {
            @Override
            public void taskStarted(DBTTask task) {

            }

            @Override
            public void taskFinished(DBTTask task, Object subtaskState, Throwable error, Object result) {

            }

            @Override
            public void subTaskFinished(DBTTask task, Throwable error, Object taskState) {

            }
        };

        Object propValue = task.getProperties().get("taskVariables");
        // An existing map is updated in place, so passed parameters override stored variables of
        // the same name; otherwise a copy of the parameters becomes the task's variables.
        if (propValue instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> varsMap = (Map<String, Object>) propValue;
            varsMap.putAll(parameters);
        } else {
            task.getProperties().put("taskVariables", new LinkedHashMap<>(parameters));
        }

        // Runs synchronously; an exception here skips the event below and reaches the caller.
        task.getProject().getTaskManager().runTask(monitor, task, listener);
        log.debug(TASK_LOG_PREFIX + "Task finished " + task.getName());
        DBeaverApplicationPro app = (DBeaverApplicationPro) DBWorkbench.getPlatform().getApplication();
        IInstanceController controller = app.createInstanceClient();
        // When createInstanceClient returns null, no event is sent and the task is still returned.
        if (controller != null) {
            controller.fireGlobalEvent("taskExecuted", Map.of("project", task.getProject().getName(), "taskId", task.getId()));
        }

        return task;
    }



}
