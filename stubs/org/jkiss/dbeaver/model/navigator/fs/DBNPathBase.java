// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.model.navigator.fs;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.navigator.DBNNode;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * A file or folder, under its parent node; nodes of the same path are equal.
 */
public class DBNPathBase extends DBNNode {
    private final DBNNode parentNode;
    private final Path path;

    public DBNPathBase(DBNNode parentNode, Path path) {
        this.parentNode = parentNode;
        this.path = path;
    }

    public DBNNode getParentNode() {
        return parentNode;
    }

    public Path getPath() {
        return path;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DBNPathBase node && path.equals(node.path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String getNodeName() {
        return path.getFileName() == null ? path.toString() : path.getFileName().toString();
    }

    @Override
    public DBNPathBase[] getChildren(DBRProgressMonitor monitor) throws DBException {
        if (!Files.isDirectory(path)) {
            return new DBNPathBase[0];
        }
        try (Stream<Path> list = Files.list(path)) {
            return list.sorted().map(child -> new DBNPathBase(this, child)).toArray(DBNPathBase[]::new);
        } catch (IOException e) {
            throw new DBException("Cannot read " + path, e);
        }
    }
}
