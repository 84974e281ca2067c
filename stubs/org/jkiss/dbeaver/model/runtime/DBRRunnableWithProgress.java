// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.model.runtime;

import java.lang.reflect.InvocationTargetException;

public interface DBRRunnableWithProgress {
    void run(DBRProgressMonitor monitor) throws InvocationTargetException, InterruptedException;
}
