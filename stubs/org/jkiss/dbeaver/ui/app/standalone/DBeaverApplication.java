// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.ui.app.standalone;

import java.net.URI;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IWorkspace;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.core.DesktopUI;
import org.jkiss.dbeaver.model.app.DBPApplication;
import org.jkiss.dbeaver.model.app.DBPPlatform;
import org.jkiss.dbeaver.model.app.DBPWorkspaceDesktop;
import org.jkiss.dbeaver.model.impl.app.ApplicationRegistry;
import org.jkiss.dbeaver.model.rcp.DesktopWorkspaceImpl;
import org.jkiss.dbeaver.registry.updater.VersionDescriptor;
import org.jkiss.dbeaver.runtime.ui.DBPPlatformUI;
import org.jkiss.dbeaver.runtime.ui.console.ConsoleUserInterface;
import org.jkiss.dbeaver.ui.app.standalone.rpc.IInstanceController;
import org.jkiss.dbeaver.utils.GeneralUtils;

/**
 * The desktop application. {@link DBeaverLauncher} starts it.
 */
public class DBeaverApplication implements DBPApplication {
    private final String defaultWorkspaceLocation;
    private boolean headlessMode;

    protected DBeaverApplication() {
        this(Path.of(System.getProperty("user.home"), ".renritor", "workspace").toString(), "workspace", "workspaces");
    }

    /**
     * The last two arguments are ignored in this stub, while DBeaver's application keeps them to
     * name and list its workspaces.
     */
    protected DBeaverApplication(String defaultWorkspaceLocation, String defaultAppWorkspaceName, String defaultWorkspacesFile) {
        this.defaultWorkspaceLocation = defaultWorkspaceLocation;
    }

    @Override
    public boolean isHeadlessMode() {
        return headlessMode;
    }

    void setHeadlessMode(boolean headlessMode) {
        this.headlessMode = headlessMode;
    }

    @Override
    public boolean isDistributed() {
        return false;
    }

    @Override
    public String getDefaultProjectName() {
        return "General";
    }

    @Override
    public boolean hasProductFeature(String featureName) {
        return ApplicationRegistry.getInstance().getApplication().getProductFeatures().contains(featureName);
    }

    public String getDefaultInstanceLocation() {
        return defaultWorkspaceLocation;
    }

    public String getWorkspacePath() {
        return GeneralUtils.getWorkspacePath().toString();
    }

    public Path getGlobalDataPath() {
        return GeneralUtils.getWorkspacePath().getParent();
    }

    /**
     * No Eclipse workspace runs outside OSGi.
     */
    protected IWorkspace loadEclipseWorkspace() {
        // Returns null here, where DBeaver's application returns the Eclipse resources workspace
        // that createWorkspace then wraps.
        return null;
    }

    protected void initializeApplication() throws DBException {
    }

    protected void initializeApplicationServices() {
    }

    public void beforeWorkspaceInitialization() {
    }

    public DBPWorkspaceDesktop createWorkspace(DBPPlatform platform) {
        return new DesktopWorkspaceImpl(platform, loadEclipseWorkspace());
    }

    protected ApplicationWorkbenchAdvisor createWorkbenchAdvisor() {
        return new ApplicationWorkbenchAdvisor(this);
    }

    public Class<? extends DBPPlatformUI> getPlatformUIClass() {
        return isHeadlessMode() ? ConsoleUserInterface.class : DesktopUI.class;
    }

    public Map<String, String> getAdditionalApplicationProperties() {
        return Map.of();
    }

    public String getInfoDetails() {
        return "";
    }

    public List<Path> getCertificatesRootFolders() {
        return List.of();
    }

    public URI getLatestVersionDownloadUrl(VersionDescriptor version) {
        return URI.create(version.getBaseURL());
    }

    /**
     * The client of another running instance; the stand-in never has one.
     */
    public IInstanceController createInstanceClient() {
        return null;
    }
}
