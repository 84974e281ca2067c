// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.model.navigator;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public abstract class DBNNode {
    public abstract String getNodeName();

    public abstract DBNNode[] getChildren(DBRProgressMonitor monitor) throws DBException;

    @Override
    public String toString() {
        return getNodeName();
    }
}
