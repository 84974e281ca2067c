// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.model.rcp;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.IPath;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.app.DBPPlatform;
import org.jkiss.dbeaver.model.app.DBPWorkspaceDesktop;
import org.jkiss.dbeaver.model.auth.SMSession;
import org.jkiss.dbeaver.model.impl.app.BaseWorkspaceImpl;
import org.jkiss.dbeaver.model.impl.app.LocalWorkspaceSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.utils.GeneralUtils;

/**
 * With no Eclipse workspace, each folder of the workspace directory (but hidden ones) is a
 * project, handed to {@link #createProjectFrom} as an {@link IProject} view.
 */
public class DesktopWorkspaceImpl extends BaseWorkspaceImpl implements DBPWorkspaceDesktop {
    private SMSession workspaceSession;

    public DesktopWorkspaceImpl(DBPPlatform platform, IWorkspace eclipseWorkspace) {
        // The Eclipse workspace argument is ignored in this stub, which lists the folders of
        // GeneralUtils.getWorkspacePath() instead. In DBeaver, the desktop workspace takes its
        // projects from that Eclipse workspace.
        super(platform, GeneralUtils.getWorkspacePath());
    }

    public void initializeProjects(DBRProgressMonitor monitor) throws DBException {
        workspaceSession = acquireWorkspaceSession(monitor);
        List<Path> folders;
        try (Stream<Path> list = Files.list(getAbsolutePath())) {
            folders = list.filter(Files::isDirectory).filter(p -> !p.getFileName().toString().startsWith(".")).sorted().toList();
        } catch (IOException e) {
            throw new DBException("Cannot read workspace " + getAbsolutePath(), e);
        }
        for (Path folder : folders) {
            IProject project = projectView(folder);
            if (isProjectAccessible(project)) {
                projects.put(project.getName(), createProjectFrom(project));
            }
        }
    }

    public SMSession getWorkspaceSession(DBRProgressMonitor monitor) {
        return workspaceSession;
    }

    protected SMSession acquireWorkspaceSession(DBRProgressMonitor monitor) {
        return new LocalWorkspaceSession(this);
    }

    protected DesktopProjectImpl createProjectFrom(IProject project) {
        return new DesktopProjectImpl(this, project, getAuthContext());
    }

    protected boolean isProjectAccessible(IProject project) {
        return true;
    }

    public boolean canManageProjects() {
        return true;
    }

    /**
     * Only six IProject methods answer in this stub, and any other call throws
     * UnsupportedOperationException. A real Eclipse IProject supports its whole interface.
     */
    private static IProject projectView(Path folder) {
        String name = folder.getFileName().toString();
        return (IProject) Proxy.newProxyInstance(IProject.class.getClassLoader(), new Class<?>[]{IProject.class},
            (proxy, method, args) -> switch (method.getName()) {
                case "getName" -> name;
                case "getLocation" -> IPath.fromPath(folder);
                case "exists", "isOpen" -> true;
                case "hashCode" -> folder.hashCode();
                case "equals" -> proxy == args[0];
                case "toString" -> "P/" + name;
                default -> throw new UnsupportedOperationException(method.getName());
            });
    }
}
