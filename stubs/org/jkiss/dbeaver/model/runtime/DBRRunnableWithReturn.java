// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.model.runtime;

import org.jkiss.dbeaver.DBException;

public interface DBRRunnableWithReturn<T> {
    T runTask(DBRProgressMonitor monitor) throws DBException;
}
