// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.ui.navigator.project;

import java.nio.file.FileSystems;
import java.util.List;

import org.jkiss.dbeaver.model.navigator.fs.DBNFileSystem;
import org.jkiss.dbeaver.model.navigator.fs.DBNFileSystems;

public class FileSystemExplorerView {
    private static final DBNFileSystems FILE_SYSTEMS = new DBNFileSystems(List.of(new DBNFileSystem("Local", FileSystems.getDefault())));

    /**
     * The host's file systems node, with the local file system as its one child.
     */
    public static DBNFileSystems getFileSystemsNode() {
        return FILE_SYSTEMS;
    }
}
