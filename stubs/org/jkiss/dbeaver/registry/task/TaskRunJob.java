// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.registry.task;

import java.time.Duration;
import java.time.Instant;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.ProgressMonitorAdapter;
import org.jkiss.dbeaver.model.task.DBTTask;
import org.jkiss.dbeaver.model.task.DBTTaskExecutionListener;

/**
 * Runs a task as an Eclipse job; while it runs, its manager is asked once a second whether to
 * cancel it.
 */
public class TaskRunJob extends Job {
    private final TaskManagerImpl manager;
    private final DBTTask task;
    private final DBTTaskExecutionListener listener;
    private volatile Instant startTime;
    private volatile boolean canceledByTimeout;

    TaskRunJob(TaskManagerImpl manager, DBTTask task, DBTTaskExecutionListener listener) {
        super("Task '" + task.getName() + "'");
        this.manager = manager;
        this.task = task;
        this.listener = listener;
    }

    public DBTTask getTask() {
        return task;
    }

    public Duration getElapsedTime() {
        return startTime == null ? Duration.ZERO : Duration.between(startTime, Instant.now());
    }

    public boolean isCanceledByTimeout() {
        return canceledByTimeout;
    }

    public void cancelByTimeout() {
        canceledByTimeout = true;
        cancel();
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
        startTime = Instant.now();
        Timer timer = new Timer(getName() + " watchdog", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                manager.cancelJobIfNeeded(TaskRunJob.this);
            }
        }, 1000, 1000);
        try {
            manager.runTask(new ProgressMonitorAdapter(monitor), task, listener);
            return Status.OK_STATUS;
        } catch (DBException e) {
            return Status.error(e.getMessage(), e);
        } finally {
            timer.cancel();
        }
    }
}
