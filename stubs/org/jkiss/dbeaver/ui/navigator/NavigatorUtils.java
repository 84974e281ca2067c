// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.ui.navigator;

import org.jkiss.dbeaver.model.app.DBPProject;

/**
 * The project selected in the navigator, which the host's navigator sets.
 */
public class NavigatorUtils {
    private static DBPProject selectedProject;

    /**
     * Gives only what was last set, or null until then, unlike DBeaver, which reads the navigator
     * selection.
     */
    public static DBPProject getSelectedProject() {
        return selectedProject;
    }

    public static void setSelectedProject(DBPProject project) {
        selectedProject = project;
    }
}
