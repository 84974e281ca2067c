/*
 * Extends the standalone application with license handling and enterprise storage. At startup it
 * registers license files as license-manager search paths, looking in the user home and the
 * workspace metadata folder for the main product ID and every umbrella product ID. It supplies the
 * advanced workspace, the enterprise workbench advisor and the secure storages. It picks a license
 * service lazily and caches it: a remote service when the workspace's space session adapts to a
 * remote session, otherwise an embedded one. getInfoDetails and the upgrade dialog both read
 * licenses through that cached service.
 */
package com.renritor.ee.application;

import com.renritor.ee.dc.client.DCClientConfiguration;
import com.renritor.ee.dc.client.DCRemoteLicenseService;
import com.renritor.ee.runtime.core.EnterpriseProjectSecureStorage;
import com.renritor.ee.runtime.core.EnterpriseSecureStorage;
import com.renritor.lm.app.DBPApplicationLicensed;
import com.renritor.lm.embedded.LicenseServiceEmbedded;
import com.renritor.remote.SMSessionRemote;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IWorkspace;
import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.app.DBASecureStorage;
import org.jkiss.dbeaver.model.app.DBPPlatform;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.app.DBPWorkspace;
import org.jkiss.dbeaver.model.auth.SMSession;
import org.jkiss.dbeaver.model.impl.app.ApplicationDescriptor;
import org.jkiss.dbeaver.model.impl.app.ApplicationRegistry;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.registry.updater.VersionDescriptor;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.app.standalone.ApplicationWorkbenchAdvisor;
import org.jkiss.dbeaver.ui.app.standalone.DBeaverApplication;
import org.jkiss.dbeaver.utils.GeneralUtils;
import org.jkiss.lm.LMException;
import org.jkiss.lm.LMLicense;
import org.jkiss.lm.LMLicenseManager;
import org.jkiss.lm.LMService;
import org.osgi.framework.Version;

public class DBeaverApplicationAdvanced extends DBeaverApplication implements DBPApplicationLicensed {
    private static final Log log = Log.getLog(DBeaverApplicationAdvanced.class);

    private DBASecureStorage eeSecureStorage;
    private LMService licenseService;

    @Override
    protected void initializeApplication() {
        super.initializeApplication();

        // Register license search paths
        final ApplicationDescriptor application = ApplicationRegistry.getInstance().getApplication();
        // Candidate IDs are the main license product first, then the umbrella IDs; duplicates are
        // not removed, so a repeated ID passes the same files to the license manager again.
        final List<String> applicableProductList = new ArrayList<>();
        applicableProductList.add(application.getLicenseProductId());
        Collections.addAll(applicableProductList, application.getUmbrellaProductIds());

        for (String productId : applicableProductList) {
            // For a product ID "abc" the file name is ".abc-license.dat", looked up in both
            // locations.
            final String licenseFileName = "." + productId + "-license.dat";

            final String userHome = System.getProperty("user.home");
            // When user.home is not set, only the workspace metadata folder is checked for this
            // ID.
            if (userHome != null) {
                final Path userLicenseFile = Path.of(userHome).resolve(licenseFileName);
                // Only files that exist are registered; for each ID the home file is added before
                // the workspace file.
                if (Files.exists(userLicenseFile)) {
                    LMLicenseManager.addLicenseSearchPath(userLicenseFile);
                }
            }
            final Path workspaceLicenseFile = GeneralUtils.getMetadataFolder().resolve(licenseFileName);
            if (Files.exists(workspaceLicenseFile)) {
                LMLicenseManager.addLicenseSearchPath(workspaceLicenseFile);
            }
        }
    }

    @NotNull
    @Override
    public DBPWorkspace createWorkspace(@NotNull DBPPlatform platform, @NotNull IWorkspace eclipseWorkspace) {
        return new EclipseWorkspaceImplAdvanced(platform, eclipseWorkspace);
    }

    @Override
    @NotNull
    protected ApplicationWorkbenchAdvisor createWorkbenchAdvisor() {
        return new EnterpriseWorkbenchAdvisor();
    }

    @NotNull
    @Override
    public DBASecureStorage getSecureStorage() {
        // Created on first request and returned unchanged on later calls.
        if (eeSecureStorage == null) {
            eeSecureStorage = new EnterpriseSecureStorage();
        }
        return eeSecureStorage;
    }

    @NotNull
    @Override
    public DBASecureStorage getProjectSecureStorage(DBPProject project) {
        // Each call builds a new storage object bound to the given project.
        return new EnterpriseProjectSecureStorage(project);
    }

    @Override
    public String getInfoDetails(DBRProgressMonitor monitor) {
        try {
            // A null license produces the "Not licensed" text, not null; null is returned only
            // when reading the license throws LMException, after logging it.
            final LMLicense license = getLicenseService().getActiveProductLicense(false);
            if (license == null) {
                return "Not licensed! ";
            }
            return "Licensed to " + license.getOwnerFull() + "\n" +
                "License ID: " + license.getLicenseId();
        } catch (LMException e) {
            log.error("Error reading product license", e);
        }
        return null;
    }

    @Override
    public void notifyVersionUpgrade(@NotNull Version currentVersion, @NotNull VersionDescriptor newVersion, boolean showSkip) {
        // showSkip is passed into the dialog's autoCheck constructor parameter.
        EnterpriseVersionUpdateDialog dialog = new EnterpriseVersionUpdateDialog(
            UIUtils.getActiveWorkbenchShell(),
            currentVersion,
            newVersion,
            showSkip);
        dialog.open();
    }

    @Override
    public boolean isLicenseRequired() {
        // Always true, so the application always takes part in license checks.
        return true;
    }

    /**
     * Determines whether to use a local or remote license provider. When working with an EE-server, a remote one is used.
     */
    @Override
    @NotNull
    public synchronized LMService getLicenseService() {
        // The method is synchronized, so concurrent first calls create a single service; the
        // remote-or-embedded choice is made once and kept even if the session later changes.
        if (this.licenseService == null) {
            final DBPWorkspace workspace = DBWorkbench.getPlatform().getWorkspace();

            final SMSession spaceSession = workspace.getAuthContext().findSpaceSession(workspace);
            // A session that does not adapt to SMSessionRemote yields null here, which selects the
            // embedded service.
            final SMSessionRemote sessionRemote = DBUtils.getAdapter(SMSessionRemote.class, spaceSession);
            
            if (sessionRemote != null) {
                // The remote client talks to the session's remote service URL and authenticates
                // with the session's credentials provider.
                final DCClientConfiguration clientConfig = DCClientConfiguration.builder()
                    .setApiUrl(sessionRemote.getRemoteServiceURL())
                    .setCredentialsProvider(sessionRemote.getRemoteCredentialsProvider())
                    .build();

                this.licenseService = new DCRemoteLicenseService(clientConfig);
            } else {
                this.licenseService = new LicenseServiceEmbedded();
            }
        }
        
        return this.licenseService;
    }
}
