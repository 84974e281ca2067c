/*
 * Application object for the desktop edition. initializeApplication prepares security (legacy
 * Linux storage extension off, trust store, JAAS callback handler, password providers when no
 * integrated deployment exists), registers license files for the product and its umbrella
 * products, and records the deployment. The license service and password validator are created
 * lazily under the object's lock and then cached. Query manager state lives in two volatile fields
 * that setQmSessionId and the adapter state object write together. Early-access status combines
 * the build info with the active license type and is cached after the first successful lookup.
 */
package com.renritor.application;

import com.renritor.application.security.SecurityPolicyConstants;
import com.renritor.ee.qm.QMRuntimeState;
import com.renritor.ee.qm.db.impl.QMEmbeddedService;
import com.renritor.lm.api.LMException;
import com.renritor.lm.api.LMLicense;
import com.renritor.lm.api.LMLicenseManager;
import com.renritor.lm.api.LMLicenseType;
import com.renritor.model.DBPApplicationEAP;
import com.renritor.model.DBPApplicationExtended;
import com.renritor.model.deploy.AppDeployUtils;
import com.renritor.model.deploy.DBPIntegratedDeployment;
import com.renritor.model.deploy.MarketplaceProductDescriptor;
import com.renritor.model.license.DBPLicenseService;
import com.renritor.model.license.app.DBPApplicationLicensed;
import com.renritor.model.license.embedded.DriverLicenseProvider;
import com.renritor.model.license.embedded.LicenseServiceEmbedded;
import com.renritor.model.qm.QMService;
import com.renritor.model.security.DBPasswordValidator;
import com.renritor.model.security.DefaultPasswordValidator;
import com.renritor.model.security.PasswordProviderUtils;
import com.renritor.model.security.truststore.LocalTrustStoreController;

import java.io.StringReader;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Security;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPAdaptable;
import org.jkiss.dbeaver.model.app.DBPPlatform;
import org.jkiss.dbeaver.model.app.DBPWorkspaceDesktop;
import org.jkiss.dbeaver.model.auth.SMCredentialsProvider;
import org.jkiss.dbeaver.model.impl.app.ApplicationDescriptor;
import org.jkiss.dbeaver.model.impl.app.ApplicationRegistry;
import org.jkiss.dbeaver.model.qm.QMSessionProvider;
import org.jkiss.dbeaver.registry.ApplicationPolicyProvider;
import org.jkiss.dbeaver.registry.updater.VersionDescriptor;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.runtime.net.DefaultCallbackHandler;
import org.jkiss.dbeaver.runtime.ui.DBPPlatformUI;
import org.jkiss.dbeaver.runtime.ui.console.ConsoleUserInterface;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.app.standalone.ApplicationWorkbenchAdvisor;
import org.jkiss.dbeaver.ui.app.standalone.DBeaverApplication;
import org.jkiss.dbeaver.utils.GeneralUtils;
import org.osgi.framework.Version;

/**
 * This class controls all aspects of the application's execution
 */
public class DBeaverApplicationPro extends DBeaverApplication implements DBPApplicationExtended, DBPApplicationLicensed, DBPApplicationEAP, QMSessionProvider, DBPAdaptable {

    private static final Log log = Log.getLog(DBeaverApplicationPro.class);

    /**
     * Java security property naming the class JAAS login contexts use as callback handler when
     * none is passed.
     */
    private static final String JAVA_DEFAULT_CALLBACK_HANDLER = "auth.login.defaultCallbackHandler";

    /**
     * Key under which the active license type name is reported in the additional application
     * properties.
     */
    public static final String LICENSE_TYPE = "License-Type";

    private DBPLicenseService licenseService;

    private DBPasswordValidator passwordValidator;

    /**
     * Written together with qmUnavailable: a new session id clears the flag, and the adapter state
     * clears the id while setting it.
     */
    private volatile String qmSessionId;
    private volatile boolean qmUnavailable;
    private final ProductBuildInfo productBuildInfo = new ProductBuildInfo();
    /**
     * Null means the early-access status has not been computed yet.
     */
    private volatile Boolean isEAP;

    /**
     * Assigned in initializeApplication; stays null when no integrated deployment is found.
     */
    private DBPIntegratedDeployment applicationDeployment;

    public DBeaverApplicationPro() {
        super();
    }

    protected DBeaverApplicationPro(String defaultWorkspaceLocation, String defaultAppWorkspaceName, String defaultWorkspacesFile) {
        super(defaultWorkspaceLocation, defaultAppWorkspaceName, defaultWorkspacesFile);
    }

    @NotNull
    public Class<? extends DBPPlatformUI> getPlatformUIClass() {
        // Headless runs use the console interface; otherwise the Pro desktop UI.
        return isHeadlessMode() ? ConsoleUserInterface.class : DesktopUIPro.class;
    }

    /**
     * An active license of type EAP yields {"License-Type": "EAP"}; no license or a read error
     * yields an empty immutable map.
     */
    public Map<String, String> getAdditionalApplicationProperties() {
        String licenseType = getLicenseType();
        if (licenseType != null) {
            return Map.of(LICENSE_TYPE, licenseType);
        }
        return Map.of();
    }

    @Override
    protected void initializeApplication() throws DBException {
        // Disable the legacy Linux secure storage extension
        PasswordProviderUtils.disableLegacyLinuxExtension();

        // The trust store change and everything after it run only once the base initialisation has
        // finished.
        super.initializeApplication();

        LocalTrustStoreController.INSTANCE.changeTrustStoreIfNeeded();

        Security.setProperty(JAVA_DEFAULT_CALLBACK_HANDLER, DefaultCallbackHandler.class.getName());

        // Password providers are initialized only when there is no integrated deployment
        applicationDeployment = AppDeployUtils.initializeApplicationDeployment();
        // Providers are also skipped in distributed mode.
        if (applicationDeployment == null && !isDistributed()) {
            PasswordProviderUtils.initializePasswordProviders();
        }

        ApplicationDescriptor application = ApplicationRegistry.getInstance().getApplication();
        // The application's own license product id is searched first, followed by any umbrella
        // product ids.
        List<String> applicableProductList = new ArrayList<>();
        applicableProductList.add(application.getLicenseProductId());

        String[] umbrellaProductIds = application.getUmbrellaProductIds();
        if (umbrellaProductIds != null) {
            Collections.addAll(applicableProductList, umbrellaProductIds);
        }

        // Search for license files of each applicable product
        for (String productId : applicableProductList) {
            // For product id "abc" this looks for ".abc-license.dat" and ".abc-license.txt".
            addLicenseFiles("." + productId + "-license.dat");
            addLicenseFiles("." + productId + "-license.txt");
        }

        // The instance is discarded right away, so only the work done by its constructor counts.
        new DriverLicenseProvider();

        if (applicationDeployment != null) {
            application.setName(applicationDeployment.getProductDisplayName());
        }
    }

    @Override
    protected void initializeApplicationServices() {
        super.initializeApplicationServices();
    }

    /**
     * Checks the user's home directory and then the workspace metadata folder; every existing file
     * is added as a license search path, so both can be registered. With no "user.home" property
     * only the home check is skipped.
     */
    private void addLicenseFiles(String licenseFileName) {
        String userHome = System.getProperty("user.home");
        if (userHome != null) {
            Path userLicenseFile = Path.of(userHome).resolve(licenseFileName);
            if (Files.exists(userLicenseFile)) {
                LMLicenseManager.addLicenseSearchPath(userLicenseFile);
            }
        }
        Path workspaceLicenseFile = GeneralUtils.getMetadataFolder().resolve(licenseFileName);
        if (Files.exists(workspaceLicenseFile)) {
            LMLicenseManager.addLicenseSearchPath(workspaceLicenseFile);
        }
    }

    @NotNull
    public DBPWorkspaceDesktop createWorkspace(@NotNull DBPPlatform platform) {
        return new DesktopWorkspacePro(platform, loadEclipseWorkspace());
    }

    /**
     * A trust store failure is only logged, and base workspace initialisation still runs.
     */
    @Override
    public void beforeWorkspaceInitialization() {
        try {
            LocalTrustStoreController.INSTANCE.initializeTrustStore(this);
        } catch (Exception e) {
            log.error("Error initializing trust store", e);
        }
        super.beforeWorkspaceInitialization();
    }

    protected ApplicationWorkbenchAdvisor createWorkbenchAdvisor() {
        return new ApplicationWorkbenchAdvisorPro(this);
    }

    public String getInfoDetails() {
        return AppDeployUtils.getApplicationInfoDetails(this);
    }

    public void notifyVersionUpgrade(Version currentVersion, VersionDescriptor newVersion, boolean showSkip) {
        VersionUpdateDialogPro dialog = new VersionUpdateDialogPro(
            UIUtils.getActiveWorkbenchShell(),
            currentVersion,
            newVersion,
            showSkip);
        dialog.open();
    }

    /**
     * Prefers the marketplace download URL of the integrated deployment and falls back to the base
     * URL when the deployment, its product or its URL is missing.
     */
    @Override
    public URI getLatestVersionDownloadUrl(@NotNull VersionDescriptor version) {
        DBPIntegratedDeployment deployment = getIntegratedDeployment();
        if (deployment != null) {
            MarketplaceProductDescriptor product = deployment.getMarketplaceProduct();
            if (product != null) {
                URI url = product.getDownloadUrl();
                if (url != null) {
                    return url;
                }
            }
        }
        return super.getLatestVersionDownloadUrl(version);
    }

    public boolean isLicenseRequired() {
        return true;
    }

    @NotNull
    @Override
    public synchronized DBPLicenseService getLicenseService() {
        if (licenseService == null) {
            licenseService = createLicenseService();
        }
        return licenseService;
    }

    @NotNull
    public synchronized DBPasswordValidator getPasswordValidator() {
        if (passwordValidator == null) {
            try {
                ApplicationPolicyProvider provider = ApplicationPolicyProvider.getInstance();
                Object contents = provider.getPolicyValue(SecurityPolicyConstants.POLICY_MASTER_PASSWORD_POLICY);
                if (contents != null) {
                    passwordValidator = DefaultPasswordValidator.fromJson(new StringReader(contents.toString()));
                }
            } catch (Exception e) {
                log.error("Error initializing password validator", e);
            }
        }
        if (passwordValidator == null) {
            passwordValidator = NoOpPasswordValidator.INSTANCE;
        }
        return passwordValidator;
    }

    @NotNull
    protected DBPLicenseService createLicenseService() {
        // A service registered with the workbench wins; otherwise an embedded license service is
        // built.
        return Objects.requireNonNullElseGet(DBWorkbench.findService(DBPLicenseService.class), LicenseServiceEmbedded::new);
    }

    @Override
    public boolean hasProductFeature(String featureName) {
        // The simple truststore feature is always reported as absent; other features go to the
        // base class.
        if (featureName.equals("connection/simpleTruststore")) {
            return false;
        }
        return super.hasProductFeature(featureName);
    }

    @Override
    public @Nullable DBPIntegratedDeployment getIntegratedDeployment() {
        return applicationDeployment;
    }

    @NotNull
    public QMService getQueryManagerService() {
        // Each call returns a new embedded service instance.
        return new QMEmbeddedService();
    }

    public List<Path> getCertificatesRootFolders() {
        // A single root folder, "secure", under the global data path.
        return List.of(getGlobalDataPath().resolve("secure"));
    }

    @NotNull
    public QMService getQueryManagerService(@NotNull SMCredentialsProvider credentialsProvider) {
        // The credentials are not used; the result matches the no-argument overload.
        return getQueryManagerService();
    }

    public String getQueryManagerSessionId() {
        return qmSessionId;
    }

    public boolean isQueryManagerUnavailable() {
        return qmUnavailable;
    }

    public void setQmSessionId(String qmSessionId) {
        this.qmSessionId = qmSessionId;
        this.qmUnavailable = false;
    }

    public boolean isCommunity() {
        return false;
    }

    /**
     * Early-access program users cannot switch workspaces and must send statistics.
     */
    public boolean isWorkspaceSwitchingAllowed() {
        return !isEarlyAccessProgram();
    }

    public boolean isStatisticsCollectionRequired() {
        return isEarlyAccessProgram();
    }

    /**
     * Only early-access builds have a build date; other builds throw IllegalArgumentException, and
     * a missing date on an early-access build throws NullPointerException.
     */
    public LocalDateTime getBuildDate() {
        if (isEarlyAccessBuild()) {
            return Objects.requireNonNull(productBuildInfo.getBuildDate());
        }
        throw new IllegalArgumentException("The build date is not assigned for non-Early Access builds.");
    }

    @Override
    public boolean isEarlyAccessBuild() {
        return productBuildInfo.isEarlyAccessBuild();
    }

    @Override
    public boolean isEarlyAccessProgram() {
        // A non-early-access build is forced to false on every call, without reading the license.
        if (!isEarlyAccessBuild()) {
            isEAP = false;
        }
        if (isEAP == null) {
            try {
                // First lookup on an early-access build: true only when an active license exists
                // and its type is EAP; a license read error stores false.
                LMLicense license = getLicenseService().getActiveProductLicense(false);
                isEAP = license != null && license.getLicenseType() == LMLicenseType.EAP;
                // When the result is false and the embedded license service is in use, its license
                // manager's cache is cleared.
                if (!isEAP && getLicenseService() instanceof LicenseServiceEmbedded licenseServiceEmbedded) {
                    // not EAP - clear licenses cache
                    licenseServiceEmbedded.getLicenseManager().clearLicensesCache();
                }
            } catch (LMException e) {
                log.warn("Error reading product license", e);
                isEAP = false;
            }
        }
        return isEAP;
    }

    /**
     * Returns the enum name of the active license type, or null when there is no license or it
     * cannot be read.
     */
    private String getLicenseType() {
        try {
            LMLicense license = getLicenseService().getActiveProductLicense(false);
            if (license == null) {
                return null;
            }
            return license.getLicenseType().name();
        } catch (LMException e) {
            log.warn("Error reading product license", e);
            return null;
        }
    }

    @Nullable
    public <T> T getAdapter(@NotNull Class<T> adapter) {
        // Only QMRuntimeState is offered; each call returns a new state object, but all of them
        // read and write this application's fields.
        if (adapter == QMRuntimeState.class) {
            return adapter.cast(new AppQueryManagerState());
        }
        return null;
    }

    /**
     * Allow anything per default.
     */
    private static class NoOpPasswordValidator implements DBPasswordValidator {
        public static final NoOpPasswordValidator INSTANCE = new NoOpPasswordValidator();

        public void validate(final String password) {
        }
    }

    private class AppQueryManagerState implements QMRuntimeState {
        @Override
        public boolean isQueryManagerUnavailable() {
            return DBeaverApplicationPro.this.isQueryManagerUnavailable();
        }

        @Override
        public void setQueryManagerUnavailable() {
            // The session id is cleared before the flag is raised, matching the pair written by
            // setQmSessionId.
            DBeaverApplicationPro.this.qmSessionId = null;
            DBeaverApplicationPro.this.qmUnavailable = true;
        }
    }
}
