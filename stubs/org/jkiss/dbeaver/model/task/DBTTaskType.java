// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.model.task;

import org.jkiss.dbeaver.DBException;

public interface DBTTaskType {
    String getId();

    DBTTaskHandler createHandler() throws DBException;
}
