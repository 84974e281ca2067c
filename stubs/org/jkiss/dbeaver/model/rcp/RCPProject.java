// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.model.rcp;

import org.eclipse.core.resources.IProject;
import org.jkiss.dbeaver.model.app.DBPProject;

public interface RCPProject extends DBPProject {
    IProject getEclipseProject();
}
