/*
 * Finds a workspace task and runs it synchronously without a UI. runTask takes the project from an
 * optional "@project:" prefix, or else uses the active or first project. It looks the task up by
 * id, then by name, and merges the caller's parameters into the task's "taskVariables" property
 * map. It then starts the task through the project's task manager and waits on the returned job.
 * When the task finishes, a listener sends a global "taskExecuted" event to another application
 * instance through an instance client.
 */
package com.renritor.ee.application.cli;

import com.renritor.ee.application.DBeaverApplicationAdvanced;

import java.rmi.RemoteException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.jobs.Job;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.app.DBPWorkspace;
import org.jkiss.dbeaver.model.task.DBTTask;
import org.jkiss.dbeaver.model.task.DBTTaskExecutionListener;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.app.standalone.rpc.IInstanceController;

/**
 * Task executor in headless mode
 */
public class HeadlessTaskExecutor {

    private static final Log log = Log.getLog(HeadlessTaskExecutor.class);

    private static final String TASK_LOG_PREFIX = "[TASK] ";
    /**
     * Created lazily by getInstance, whose synchronized body keeps two threads from each creating
     * an instance.
     */
    private static HeadlessTaskExecutor instance;

    public static synchronized HeadlessTaskExecutor getInstance() {
        if (instance == null) {
            instance = new HeadlessTaskExecutor();
        }
        return instance;
    }

    public void runTask(String taskNameStr, Map<String, String> parameters) throws DBException {
        String projectName = null;
        String taskName = taskNameStr;
        if (taskNameStr.startsWith("@")) {
            int divPos = taskNameStr.indexOf(':');
            if (divPos != -1) {
                projectName = taskNameStr.substring(1, divPos);
                taskName = taskNameStr.substring(divPos + 1);
            }
        }
        DBPWorkspace workspace = DBWorkbench.getPlatform().getWorkspace();
        DBPProject project;
        if (projectName == null) {
            // With no project prefix, the active project is preferred. Failing that, the first
            // project in the workspace list is used, and an empty workspace is an error.
            project = workspace.getActiveProject();
            if (project == null) {
                List<DBPProject> allProjects = workspace.getProjects();
                project = allProjects.isEmpty() ? null : allProjects.get(0);
                if (project == null) {
                    throw new DBException("No projects found in workspace " + workspace.getAbsolutePath());
                }
            }
        } else {
            project = workspace.getProject(projectName);
            if (project == null) {
                throw new DBException("Project '" + projectName + "' not found in workspace " + workspace.getAbsolutePath());
            }
        }
        // Ids are tried first, so if one task's name equals another task's id, the id match wins.
        DBTTask task = project.getTaskManager().getTaskById(taskName);
        if (task == null) {
            task = project.getTaskManager().getTaskByName(taskName);
        }
        if (task == null) {
            throw new DBException("Task '" + taskName + "' not found in project '" + project.getName() + "'");
        }

        log.debug(TASK_LOG_PREFIX + "Execute task " + task.getName());
        Map<String, Object> options = new LinkedHashMap<>();
        DBTTask finalTask = task;
        DBTTaskExecutionListener listener = new DBTTaskExecutionListener() {
            @Override
            public void taskStarted(@Nullable DBTTask task) {

            }

            @Override
            public void subTaskFinished(@Nullable DBTTask task, @Nullable Throwable error, @Nullable Object result) {

            }

            @Override
            public void taskFinished(@Nullable DBTTask task, @Nullable Object stats, @Nullable Throwable error, @Nullable Object finalState) {
                Map<String, Object> params = new LinkedHashMap<>();
                // Reports the resolved task's project and id rather than the listener's nullable
                // task argument. A null client means nothing is sent. A RemoteException is only
                // logged and does not fail the run.
                params.put("project", finalTask.getProject().getName());
                params.put("taskId", finalTask.getId());
                DBeaverApplicationAdvanced app = (DBeaverApplicationAdvanced) DBWorkbench.getPlatform().getApplication();
                try {
                    IInstanceController instanceClient = app.createInstanceClient();
                    if (instanceClient != null) {
                        instanceClient.fireGlobalEvent("taskExecuted", params);
                    }
                } catch (RemoteException e) {
                    log.error("Error notifying remote instance");
                }
            }
        };
        // Caller parameters overwrite same-named entries in the task's variable map. If the
        // property is missing or not a Map, the parameters are ignored.
        Object propValue = task.getProperties().get("taskVariables");
        if (propValue instanceof Map) {
            ((Map) propValue).putAll(parameters);
        }
        Job job = task.getProject().getTaskManager().runTask(task, listener, options);
        // join blocks until the job ends. An interrupt is only logged, so the method still returns
        // and logs "Task finished".
        if (job != null) {
            try {
                job.join();
            } catch (InterruptedException e) {
                log.error(e);
            }
        }
        log.debug(TASK_LOG_PREFIX + "Task finished " + task.getName());
    }


}
