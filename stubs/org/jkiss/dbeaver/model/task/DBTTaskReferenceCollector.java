// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.model.task;

import java.util.List;

public interface DBTTaskReferenceCollector {
    void collectTaskReferences(DBTTask task, List<DBTTaskReference> references);
}
