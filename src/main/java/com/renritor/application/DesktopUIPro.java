/*
 * Desktop UI that lets the user pick an entry from the file systems navigator tree and returns it
 * as a DBNPathBase node. openFileSystemSelector checks, in order, for an active shell, for the
 * multi-fs product feature and for the file systems root node. When the root has no children it
 * offers to configure a remote file system. It then tries to preselect the node for defaultValue
 * and shows an object browser whose entries are filtered by the given extension masks. It returns
 * null when a check fails, when a completed remote configuration still leaves no file systems, or
 * when the selection is not a path node.
 */
package com.renritor.application;

import com.renritor.application.internal.AdvancedAppMessages;
import com.renritor.ui.UIServiceRemoteFS;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.core.DesktopUI;
import org.jkiss.dbeaver.model.navigator.DBNNode;
import org.jkiss.dbeaver.model.navigator.fs.DBNFileSystem;
import org.jkiss.dbeaver.model.navigator.fs.DBNFileSystems;
import org.jkiss.dbeaver.model.navigator.fs.DBNPathBase;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.navigator.dialogs.ObjectBrowserDialog;
import org.jkiss.dbeaver.ui.navigator.project.FileSystemExplorerView;
import org.jkiss.dbeaver.utils.GeneralUtils;
import org.jkiss.utils.ArrayUtils;
import org.jkiss.utils.CommonUtils;
import org.jkiss.utils.IOUtils;

public class DesktopUIPro extends DesktopUI {

    private static final Log log = Log.getLog(DesktopUIPro.class);

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public DBNPathBase openFileSystemSelector(String title, boolean folder, int style, boolean binary, String[] filterExt, String defaultValue) {
        // Without an active workbench shell the dialog has no parent, so the method only logs and
        // returns null.
        Shell shell = UIUtils.getActiveWorkbenchShell();
        if (shell == null) {
            log.error("Cannot show file systems without a shell");
            return null;
        }

        // Without the multi-fs product feature, the user is told remote file systems are
        // unavailable and nothing is selected.
        if (!DBWorkbench.getPlatform().getApplication().hasProductFeature("multi-fs")) {
            this.showMessageBox(
                AdvancedAppMessages.remote_file_systems_unavailable_title,
                AdvancedAppMessages.remote_file_systems_unavailable_message,
                true);
            return null;
        }

        DBNFileSystems fsRoot = FileSystemExplorerView.getFileSystemsNode();

        if (fsRoot == null) {
            this.showMessageBox(
                AdvancedAppMessages.file_systems_missing_title,
                AdvancedAppMessages.file_systems_missing_message,
                true);
            return null;
        }
        try {
            // If reading the children throws DBException, the error is only logged at debug level
            // and the method still goes on to the dialog.
            DBNFileSystem[] fsChildren = fsRoot.getChildren(new VoidProgressMonitor());
            if (ArrayUtils.isEmpty(fsChildren)) {
                // With no file systems, the remote FS UI service decides the path: if it is
                // absent, the user is told external file systems are unsupported in this product;
                // if it is present, the user is told none exist and is asked to configure one.
                UIServiceRemoteFS serviceRemoteFS = DBWorkbench.getService(UIServiceRemoteFS.class);
                if (serviceRemoteFS == null) {
                    this.showMessageBox(
                        AdvancedAppMessages.external_file_systems_unsupported_title,
                        NLS.bind(AdvancedAppMessages.external_file_systems_unsupported_message, GeneralUtils.getProductName()),
                        true);
                    return null;
                } else {
                    this.showMessageBox(
                        AdvancedAppMessages.external_file_systems_missing_title,
                        AdvancedAppMessages.external_file_systems_missing_message,
                        true);
                    // The root is refreshed and re-read only after a successful configuration, and
                    // null is returned if it is still empty. If configuration is declined,
                    // execution falls through to the dialog with the empty root.
                    if (serviceRemoteFS.configureRemoteFS()) {
                        fsRoot.refreshNode(new VoidProgressMonitor(), this);
                        fsChildren = fsRoot.getChildren(new VoidProgressMonitor());
                        if (ArrayUtils.isEmpty(fsChildren)) {
                            return null;
                        }
                    }
                }
            }
        } catch (DBException e) {
            log.debug(e);
        }

        DBNNode selectedNode = null;
        // The lookup runs under a progress monitor; any failure is only logged, and the dialog
        // then opens with no preselection.
        if (defaultValue != null) {
            // Search for path node
            try {
                selectedNode = UIUtils.runWithMonitor(monitor -> {
                    monitor.beginTask("Locate file", 1);
                    monitor.subTask("Locate '" + defaultValue + "'");
                    try {
                        return fsRoot.findNodeByPath(monitor, defaultValue);
                    } finally {
                        monitor.done();
                    }
                });
            } catch (Exception e) {
                log.debug("Error finding node for path '" + defaultValue + "' - " + CommonUtils.getAllExceptionMessages(e));
            }
        }

        // Find file extensions
        List<String> allExtensions = new ArrayList<>();
        // Each filter entry may hold several masks separated by semicolons. Each mask is reduced
        // to its extension with IOUtils.getFileExtension, and masks for which that returns null
        // are dropped.
        if (filterExt != null) {
            for (String maskList : filterExt) {
                for (String mask : maskList.split(";")) {
                    String ext = IOUtils.getFileExtension(mask);
                    if (ext != null) {
                        allExtensions.add(ext);
                    }
                }
            }
        }

        // The filter accepts every name when the list contains "*" or is empty. Otherwise a name
        // needs a dot, and its lowercased text after the last dot must be in the list: with [csv],
        // "Data.CSV" passes and "README" fails.
        Predicate<String> extFilter = s -> {
            // Check extension
            if (allExtensions.contains("*")) {
                return true;
            } else if (!allExtensions.isEmpty()) {
                int i = s.lastIndexOf('.');
                if (i < 0) {
                    return false;
                }
                return allExtensions.contains(s.substring(i + 1).toLowerCase());
            } else {
                return true;
            }
        };

        // The dialog is rooted at fsRoot with selectedNode preselected, and it receives extFilter
        // as the name predicate. The call returns a general DBNNode, possibly null, so the type is
        // checked below.
        final DBNNode object = ObjectBrowserDialog.selectObject(
            shell,
            title,
            fsRoot,
            selectedNode,
            new Class[]{DBNPathBase.class},
            new Class[]{DBNPathBase.class},
            null,
            extFilter);
        if (object instanceof DBNPathBase) {
            return (DBNPathBase) object;
        }
        return null;

    }

}
