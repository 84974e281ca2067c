/*
 * Task manager that caps how many tasks a project may hold before running, scheduling or saving
 * tasks, and cancels runs that exceed their maximum execution time. Run, schedule and update of an
 * existing task go through ensureCanRunOrUpdateTask, while saving a task not yet in the project
 * goes through ensureCanCreateTask. Both checks count tasks across the project's task manager. A
 * task whose handler collects task references counts as the number of references it collects. The
 * cap applies to early-access users and to any application that does not implement
 * DBPApplicationEAP.
 */
package com.renritor.application;

import com.renritor.application.internal.AdvancedAppMessages;
import com.renritor.model.DBPApplicationEAP;

import java.nio.file.Path;
import java.text.MessageFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.app.DBPApplication;
import org.jkiss.dbeaver.model.impl.app.BaseProjectImpl;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.task.DBTTask;
import org.jkiss.dbeaver.model.task.DBTTaskExecutionListener;
import org.jkiss.dbeaver.model.task.DBTTaskHandler;
import org.jkiss.dbeaver.model.task.DBTTaskReference;
import org.jkiss.dbeaver.model.task.DBTTaskReferenceCollector;
import org.jkiss.dbeaver.model.task.DBTTaskRunStatus;
import org.jkiss.dbeaver.registry.task.TaskManagerImpl;
import org.jkiss.dbeaver.registry.task.TaskRunJob;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.utils.ArrayUtils;

public class EnterpriseTaskManagerImpl extends TaskManagerImpl {

    private static final Log log = Log.getLog(EnterpriseTaskManagerImpl.class);

    public EnterpriseTaskManagerImpl(BaseProjectImpl projectMetadata, Path statisticsFolder) {
        super(projectMetadata, statisticsFolder);
    }

    @NotNull
    @Override
    public DBTTaskRunStatus runTask(@NotNull DBRProgressMonitor monitor, @NotNull DBTTask task, @NotNull DBTTaskExecutionListener listener) throws DBException {
        ensureCanRunOrUpdateTask();
        return super.runTask(monitor, task, listener);
    }

    @NotNull
    @Override
    public TaskRunJob scheduleTask(@NotNull DBTTask task, @NotNull DBTTaskExecutionListener listener)
        throws DBException
    {
        ensureCanRunOrUpdateTask();
        return super.scheduleTask(task, listener);
    }

    @Override
    public void updateTaskConfiguration(@NotNull DBTTask task) throws DBException {
        // A task already in the project is an update and uses the run limit; an unknown task is
        // new and uses the stricter create limit.
        if (ArrayUtils.contains(getProject().getTaskManager().getAllTasks(), task)) {
            ensureCanRunOrUpdateTask();
        } else {
            ensureCanCreateTask();
        }

        super.updateTaskConfiguration(task);
    }

    @Override
    protected void cancelJobIfNeeded(@NotNull TaskRunJob job) {
        Duration elapsedTime = job.getElapsedTime();
        Duration maxExecutionTime = job.getTask().getMaxExecutionTime();

        // A zero or negative maximum means no timeout. With a ten-minute maximum, a job at exactly
        // ten minutes keeps running, and one at ten minutes and one second is cancelled.
        if (maxExecutionTime.isPositive() && elapsedTime.compareTo(maxExecutionTime) > 0) {
            job.cancelByTimeout();
        }
    }

    private void ensureCanCreateTask() throws DBException {
        final DBPApplication application = DBWorkbench.getPlatform().getApplication();

        // The limit is skipped only for an EAP-aware application that is outside the early-access
        // program.
        if (!(application instanceof DBPApplicationEAP app) || app.isEarlyAccessProgram()) {
            final int maxCreatedTasks = 5;
            // Uses >=, so with 5 counted tasks a sixth cannot be created.
            if (countTasks() >= maxCreatedTasks) {
                throw new DBException(MessageFormat.format(AdvancedAppMessages.eap_task_limit_exceeded_create_message, maxCreatedTasks));
            }
        }
    }

    private void ensureCanRunOrUpdateTask() throws DBException {
        final DBPApplication application = DBWorkbench.getPlatform().getApplication();

        if (application instanceof DBPApplicationEAP app && !app.isEarlyAccessProgram()) {
            return;
        }

        final int maxTasks = 5;
        // Uses >, so a project at exactly 5 counted tasks can still run and update them, while at
        // 6 these calls fail.
        if (countTasks() > maxTasks) {
            throw new DBException(MessageFormat.format(AdvancedAppMessages.eap_task_limit_exceeded_run_message, maxTasks));
        }
    }

    private int countTasks() {
        // Sum of the per-task weights over every task of the project's task manager.
        return Arrays.stream(getProject().getTaskManager().getAllTasks())
            .mapToInt(EnterpriseTaskManagerImpl::countTasks).sum();
    }

    private static int countTasks(@NotNull DBTTask task) {
        final DBTTaskHandler handler;

        try {
            handler = task.getType().createHandler();
        } catch (DBException e) {
            log.error("Error creating task handler", e);
            // A task whose handler cannot be created is logged and counted as 1.
            return 1;
        }

        // A handler that collects task references weighs its task by the references it gathers: a
        // task referencing three tasks counts 3, and one referencing none counts 0.
        if (handler instanceof DBTTaskReferenceCollector collector) {
            ArrayList<DBTTaskReference> references = new ArrayList<>();
            collector.collectTaskReferences(task, references);
            return references.size();
        }
        return 1;
    }
}
