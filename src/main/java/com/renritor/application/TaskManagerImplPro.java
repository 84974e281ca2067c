package com.renritor.application;

import com.renritor.application.internal.AdvancedAppMessages;
import com.renritor.model.DBPApplicationEAP;

import java.nio.file.Path;
import java.text.MessageFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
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

/**
 * Task manager that limits the number of tasks which can be created or run,
 * unless the application is an EAP-aware application outside of the early access program.
 */
public class TaskManagerImplPro extends TaskManagerImpl {

    private static final Log log = Log.getLog(TaskManagerImplPro.class);

    public TaskManagerImplPro(BaseProjectImpl projectMetadata, Path statisticsFolder) {
        super(projectMetadata, statisticsFolder);
    }

    @Override
    public DBTTaskRunStatus runTask(DBRProgressMonitor monitor, DBTTask task, DBTTaskExecutionListener listener) throws DBException {
        // Check that execution is allowed
        ensureCanRunOrUpdateTask();

        return super.runTask(monitor, task, listener);
    }

    @Override
    public TaskRunJob scheduleTask(DBTTask task, DBTTaskExecutionListener listener) throws DBException {
        // Check that execution is allowed
        ensureCanRunOrUpdateTask();

        return super.scheduleTask(task, listener);
    }

    @Override
    public void updateTaskConfiguration(DBTTask task) throws DBException {
        // We have to check if task is new or just updated!
        if (ArrayUtils.contains(getProject().getTaskManager().getAllTasks(), task)) {
            // Task is updated. Check that execution is allowed
            ensureCanRunOrUpdateTask();
        } else {
            ensureCanCreateTask();
        }
        super.updateTaskConfiguration(task);
    }

    protected void cancelJobIfNeeded(TaskRunJob job) {
        Duration elapsedTime = job.getElapsedTime();
        Duration maxExecutionTime = job.getTask().getMaxExecutionTime();
        // A zero or negative max execution time means no limit. Cancellation happens only when the
        // elapsed time strictly exceeds the limit.
        if (maxExecutionTime.isPositive() && elapsedTime.compareTo(maxExecutionTime) > 0) {
            job.cancelByTimeout();
        }
    }

    private void ensureCanCreateTask() throws DBException {
        if (DBWorkbench.getPlatform().getApplication() instanceof DBPApplicationEAP app && !app.isEarlyAccessProgram()) {
            return;
        }

        // Creation is refused once the counted total reaches 5, so with 5 counted tasks a sixth
        // cannot be added. A DBPApplicationEAP application outside the early access program
        // returns early and skips this check.
        if (countTasks() >= 5) {
            throw new DBException(MessageFormat.format(
                    AdvancedAppMessages.eap_task_limit_exceeded_create_message,
                    5
            ));
        }
    }

    private void ensureCanRunOrUpdateTask() throws DBException {
        if (DBWorkbench.getPlatform().getApplication() instanceof DBPApplicationEAP app && !app.isEarlyAccessProgram()) {
            return;
        }

        // Run and update use a strict greater-than, so exactly 5 counted tasks still pass and only
        // 6 or more are blocked. Subtasks are counted, so one transfer task with 3 references
        // counts as 3.
        if (countTasks() > 5) {
            throw new DBException(MessageFormat.format(
                    AdvancedAppMessages.eap_task_limit_exceeded_run_message,
                    5
            ));
        }
    }

    /**
     * Counts all tasks in the project. If some existing tasks contain multiple subtasks (e.g. DS transfer),
     * that subtasks will also be counted
     */
    private int countTasks() {
        return Arrays.stream(getProject().getTaskManager().getAllTasks()).mapToInt(TaskManagerImplPro::countTasks).sum();
    }

    /** Counts tasks or subtasks of an existing task */
    private static int countTasks(DBTTask task) {
        DBTTaskHandler handler;
        try {
            handler = task.getType().createHandler();
        } catch (DBException e) {
            log.error("Error creating task handler", e);
            // A task whose handler cannot be created still counts as one.
            return 1;
        }
        if (handler instanceof DBTTaskReferenceCollector collector) {
            ArrayList<DBTTaskReference> references = new ArrayList<>();
            collector.collectTaskReferences(task, references);
            // A collector that returns no references adds 0 to the total.
            return references.size();
        }
        return 1;
    }
}
