// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.model.task;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBTTaskHandler {
    void executeTask(DBRProgressMonitor monitor, DBTTask task, DBTTaskExecutionListener listener) throws DBException;
}
