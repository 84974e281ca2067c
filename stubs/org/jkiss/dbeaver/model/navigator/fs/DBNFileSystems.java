// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.model.navigator.fs;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.navigator.DBNNode;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * The root of the configured file systems.
 */
public class DBNFileSystems extends DBNNode {
    private final List<DBNFileSystem> fileSystems = new ArrayList<>();

    public DBNFileSystems(List<DBNFileSystem> fileSystems) {
        this.fileSystems.addAll(fileSystems);
    }

    /**
     * The configured file systems; the host's file system settings change them.
     */
    public List<DBNFileSystem> getFileSystems() {
        return fileSystems;
    }

    @Override
    public String getNodeName() {
        return "File systems";
    }

    @Override
    public DBNFileSystem[] getChildren(DBRProgressMonitor monitor) throws DBException {
        return fileSystems.toArray(new DBNFileSystem[0]);
    }

    public void refreshNode(DBRProgressMonitor monitor, Object source) throws DBException {
    }

    /**
     * The node of an existing file or folder, walked down from its file system's root.
     */
    public DBNNode findNodeByPath(DBRProgressMonitor monitor, String path) throws DBException {
        for (DBNFileSystem fileSystem : fileSystems) {
            Path target = fileSystem.getPath(path).toAbsolutePath().normalize();
            if (!Files.exists(target)) {
                continue;
            }
            DBNNode node = null;
            for (DBNPathBase root : fileSystem.getChildren(monitor)) {
                if (target.startsWith(root.getPath())) {
                    node = root;
                }
            }
            for (Path name : target) {
                for (DBNPathBase child : ((DBNPathBase) node).getChildren(monitor)) {
                    if (child.getPath().getFileName().equals(name)) {
                        node = child;
                        break;
                    }
                }
            }
            return node;
        }
        throw new DBException("Path '" + path + "' not found");
    }
}
