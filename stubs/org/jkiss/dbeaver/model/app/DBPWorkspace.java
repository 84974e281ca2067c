// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.model.app;

import java.nio.file.Path;
import java.util.List;

public interface DBPWorkspace {
    Path getAbsolutePath();

    Path getMetadataFolder();

    DBPProject getActiveProject();

    DBPProject getProject(String name);

    List<DBPProject> getProjects();
}
