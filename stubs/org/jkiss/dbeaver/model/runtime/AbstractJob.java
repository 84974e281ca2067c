// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.model.runtime;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

/**
 * An Eclipse job that hands its subclass the host's progress monitor.
 */
public abstract class AbstractJob extends Job {
    protected AbstractJob(String name) {
        super(name);
    }

    @Override
    protected final IStatus run(IProgressMonitor monitor) {
        return run(new ProgressMonitorAdapter(monitor));
    }

    protected abstract IStatus run(DBRProgressMonitor monitor);
}
