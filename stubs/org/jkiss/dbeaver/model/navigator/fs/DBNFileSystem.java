// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.model.navigator.fs;

import java.nio.file.FileSystem;
import java.nio.file.Path;
import java.util.stream.StreamSupport;

import org.jkiss.dbeaver.model.navigator.DBNNode;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * A file system: its root folders are its children.
 */
public class DBNFileSystem extends DBNNode {
    private final String name;
    private final FileSystem fileSystem;

    public DBNFileSystem(String name, FileSystem fileSystem) {
        this.name = name;
        this.fileSystem = fileSystem;
    }

    @Override
    public String getNodeName() {
        return name;
    }

    @Override
    public DBNPathBase[] getChildren(DBRProgressMonitor monitor) {
        return StreamSupport.stream(fileSystem.getRootDirectories().spliterator(), false).map(root -> new DBNPathBase(this, root)).toArray(DBNPathBase[]::new);
    }

    public FileSystem getFileSystem() {
        return fileSystem;
    }

    public Path getPath(String path) {
        return fileSystem.getPath(path);
    }
}
