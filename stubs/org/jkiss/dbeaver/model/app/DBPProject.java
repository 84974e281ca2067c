// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.model.app;

import org.jkiss.dbeaver.model.task.DBTTaskManager;

public interface DBPProject {
    String getName();

    DBTTaskManager getTaskManager();
}
