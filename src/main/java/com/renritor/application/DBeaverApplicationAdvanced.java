/*
 * Runs the desktop application in its licensed edition, adding license, trust store, password
 * policy, query manager and early-access rules on top of the standalone base application. At
 * start-up, initializeApplication installs security hooks and registers any license files found
 * for the product and its umbrella products. Then beforeWorkspaceInitialization sets up the trust
 * store before the base workspace step runs. The license service and password validator are built
 * lazily in synchronized getters and reused afterward. getInfoDetails,
 * getAdditionalApplicationProperties and the early-access check all read the active license
 * through that one service. Early-access status combines the build flag from ProductBuildInfo with
 * an EAP license type and is cached in a volatile field.
 */
package com.renritor.application;

import com.renritor.application.security.SecurityPolicyConstants;
import com.renritor.ee.qm.db.impl.QMEmbeddedService;
import com.renritor.lm.api.LMException;
import com.renritor.lm.api.LMLicense;
import com.renritor.lm.api.LMLicenseManager;
import com.renritor.lm.api.LMLicenseType;
import com.renritor.model.DBPApplicationEAP;
import com.renritor.model.DBPApplicationExtended;
import com.renritor.model.ai.RAGEmbeddingStorage;
import com.renritor.model.ai.RAGStorageProvider;
import com.renritor.model.ai.rag.storage.RAGDatabaseConfiguration;
import com.renritor.model.ai.rag.storage.RAGEmbeddingStorageFactory;
import com.renritor.model.license.DBPLicenseService;
import com.renritor.model.license.app.DBPApplicationLicensed;
import com.renritor.model.license.embedded.LicenseServiceEmbedded;
import com.renritor.model.qm.QMService;
import com.renritor.model.security.DBPasswordValidator;
import com.renritor.model.security.DefaultPasswordValidator;
import com.renritor.model.security.truststore.LocalTrustStoreController;
import com.renritor.ui.security.PasswordProviderUtils;

import java.io.StringReader;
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
import org.jkiss.dbeaver.model.app.DBPPlatform;
import org.jkiss.dbeaver.model.app.DBPWorkspaceDesktop;
import org.jkiss.dbeaver.model.auth.SMCredentialsProvider;
import org.jkiss.dbeaver.model.impl.app.ApplicationDescriptor;
import org.jkiss.dbeaver.model.impl.app.ApplicationRegistry;
import org.jkiss.dbeaver.model.qm.QMSessionProvider;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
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
import org.jkiss.dbeaver.utils.RuntimeUtils;
import org.osgi.framework.Version;

public class DBeaverApplicationAdvanced extends DBeaverApplication implements DBPApplicationExtended, DBPApplicationLicensed, DBPApplicationEAP, QMSessionProvider, RAGStorageProvider {
    private static final Log log = Log.getLog(DBeaverApplicationAdvanced.class);

    /**
     * Java security property key that names the default JAAS login callback handler;
     * initializeApplication points it at DefaultCallbackHandler.
     */
    private static final String JAVA_DEFAULT_CALLBACK_HANDLER = "auth.login.defaultCallbackHandler";

    /**
     * Key of the single entry that getAdditionalApplicationProperties adds when a license is
     * active.
     */
    public static final String LICENSE_TYPE = "License-Type";

    /**
     * Created on first use by getLicenseService and shared by every later license check in this
     * class.
     */
    private DBPLicenseService licenseService;
    /**
     * Cached by getPasswordValidator; once set, the password policy is not read again.
     */
    private DBPasswordValidator passwordValidator;

    /**
     * Set through setQmSessionId and returned unchanged by getQueryManagerSessionId; it stays null
     * until set.
     */
    private String qmSessionId;
    private final ProductBuildInfo productBuildInfo = new ProductBuildInfo();

    /**
     * Three-state cache for isEarlyAccessProgram, where null means the license has not yet been
     * consulted.
     */
    private volatile Boolean isEAP;

    protected DBeaverApplicationAdvanced() {

    }

    protected DBeaverApplicationAdvanced(String defaultWorkspaceLocation, String defaultAppWorkspaceName, String defaultWorkspacesFile) {
        super(defaultWorkspaceLocation, defaultAppWorkspaceName, defaultWorkspacesFile);
    }

    @Override
    public Class<? extends DBPPlatformUI> getPlatformUIClass() {
        // Headless runs get the console user interface; all other runs get the desktop UI class.
        return isHeadlessMode() ?
            ConsoleUserInterface.class :
            DesktopUIPro.class;

    }

    @NotNull
    @Override
    public Map<String, String> getAdditionalApplicationProperties() {
        // getLicenseType turns a failed license read into null, so the map is then empty instead
        // of the call failing.
        String licenseType = getLicenseType();
        if (licenseType != null) {
            // The value is the license type's enum name; for example, a license of type EAP gives
            // License-Type=EAP.
            return Map.of(LICENSE_TYPE, licenseType);
        }
        return Map.of();
    }

    @NotNull
    @Override
    public RAGEmbeddingStorage getEmbeddingStorage() throws DBException {
        // The store is a SQLite file named rag_db.sqlite in the workspace metadata folder, so each
        // workspace keeps its own embeddings; each call builds a fresh configuration and asks the
        // factory for a storage.
        String url = "jdbc:sqlite:" + DBWorkbench.getPlatform().getWorkspace().getMetadataFolder().resolve("rag_db.sqlite");
        RAGDatabaseConfiguration configuration = new RAGDatabaseConfiguration();
        configuration.setDriver(RAGDatabaseConfiguration.SQLITE_DRIVER_ID.shortId());
        configuration.setUrl(url);
        return RAGEmbeddingStorageFactory.INSTANCE.createStorage(configuration);
    }

    @Override
    protected void initializeApplication() {
        // Base initialization runs first; the steps below then adjust the trust store, the login
        // callback and the password providers before license paths are registered.
        super.initializeApplication();
        LocalTrustStoreController.INSTANCE.changeTrustStoreIfNeeded();

        // This sets a JVM-wide security property, so any JAAS login without its own handler falls
        // back to DefaultCallbackHandler.
        Security.setProperty(JAVA_DEFAULT_CALLBACK_HANDLER, DefaultCallbackHandler.class.getName());

        PasswordProviderUtils.initializePasswordProviders();

        ApplicationDescriptor application = ApplicationRegistry.getInstance().getApplication();
        // Candidate product ids are the application's own license product id first, then every
        // umbrella product id.
        List<String> applicableProductList = new ArrayList<>();
        applicableProductList.add(application.getLicenseProductId());
        Collections.addAll(applicableProductList, application.getUmbrellaProductIds());

        // Each id yields two candidate file names; for an id abc they are .abc-license.dat and
        // .abc-license.txt.
        for (String productId : applicableProductList) {
            addLicenseFiles("." + productId + "-license.dat");
            addLicenseFiles("." + productId + "-license.txt");
        }
    }

    @Override
    protected void initializeApplicationServices() {
        super.initializeApplicationServices();
    }

    /**
     * Registers a license file name with LMLicenseManager from up to two places, the user home
     * folder and then the workspace metadata folder; a place is added only when the file exists
     * there, so both, one or neither may be added.
     */
    private void addLicenseFiles(String licenseFileName) {
        String userHome = System.getProperty("user.home");
        // When user.home is absent, the home lookup is skipped and only the metadata folder is
        // checked.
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
    @Override
    public DBPWorkspaceDesktop createWorkspace(@NotNull DBPPlatform platform) {
        // The workspace wraps the Eclipse workspace loaded by the base class and adds query
        // manager, project and session behaviour.
        return new DesktopWorkspaceAdvanced(platform, loadEclipseWorkspace());
    }

    @Override
    public void beforeWorkspaceInitialization() {
        // Trust store errors are logged and swallowed, so the base workspace initialization below
        // still runs.
        try {
            LocalTrustStoreController.INSTANCE.initializeTrustStore(this);
        } catch (Exception e) {
            log.error("Error initializing trust store", e);
        }
        super.beforeWorkspaceInitialization();
    }

    @NotNull
    @Override
    protected ApplicationWorkbenchAdvisor createWorkbenchAdvisor() {
        return new EnterpriseWorkbenchAdvisor(this);
    }

    @Nullable
    @Override
    public String getInfoDetails(DBRProgressMonitor monitor) {
        try {
            // Returns the owner and license ID on two lines, or a not-licensed note when there is
            // no active license; a read error gives null instead of a message.
            LMLicense license = getLicenseService().getActiveProductLicense(false);
            if (license == null) {
                return "Not licensed! ";
            } else {
                return "Licensed to " + license.getOwnerFull() + "\nLicense ID: " + license.getLicenseId();
            }
        } catch (LMException e) {
            log.error("Error reading product license", e);
            return null;
        }
    }

    @Override
    public void notifyVersionUpgrade(@NotNull Version currentVersion, @NotNull VersionDescriptor newVersion, boolean showSkip) {
        // Opens the edition-specific update dialog on the active workbench shell, passing the
        // versions and the showSkip flag through unchanged.
        EnterpriseVersionUpdateDialog dialog = new EnterpriseVersionUpdateDialog(UIUtils.getActiveWorkbenchShell(), currentVersion, newVersion, showSkip);
        dialog.open();
    }

    @Override
    public boolean isLicenseRequired() {
        return true;
    }

    @NotNull
    @Override
    public synchronized DBPLicenseService getLicenseService() {
        // The method is synchronized, so concurrent first calls create only one service;
        // subclasses choose the implementation through createLicenseService.
        if (licenseService == null) {
            licenseService = createLicenseService();
        }
        return licenseService;
    }

    @NotNull
    @Override
    public synchronized DBPasswordValidator getPasswordValidator() {
        if (passwordValidator == null) {
            try {
                ApplicationPolicyProvider provider = ApplicationPolicyProvider.getInstance();
                // The master password policy comes from the application policy provider and, when
                // present, is parsed as JSON by DefaultPasswordValidator.
                Object contents = provider.getPolicyValue(SecurityPolicyConstants.POLICY_MASTER_PASSWORD_POLICY);

                if (contents != null) {
                    passwordValidator = DefaultPasswordValidator.fromJson(new StringReader(contents.toString()));
                }
            } catch (Exception e) {
                log.error("Error initializing password validator", e);
            }
        }

        // Without a usable policy every password is accepted, and this fallback is cached too, so
        // a policy added later is not picked up in the same run.
        if (passwordValidator == null) {
            passwordValidator = NoOpPasswordValidator.INSTANCE;
        }

        return passwordValidator;
    }

    /**
     * Factory called once by getLicenseService; the default embedded service is also the type
     * whose cache isEarlyAccessProgram clears.
     */
    protected DBPLicenseService createLicenseService() {
        return new LicenseServiceEmbedded();
    }

    @Override
    public boolean hasProductFeature(@NotNull String featureName) {
        // The simple trust store feature is always reported as absent here; every other feature
        // name goes to the base check.
        if (featureName.equals("connection/simpleTruststore")) {
            return false;
        }
        return super.hasProductFeature(featureName);
    }

    @Override
    public QMService getQueryManagerService() {
        // Returns a new embedded service on each call; the credentials overload below ignores its
        // provider and delegates here.
        return new QMEmbeddedService();
    }

    @NotNull
    @Override
    public List<Path> getCertificatesRootFolders() {
        // A single root folder: secure, under the working directory that RuntimeUtils resolves for
        // DBeaverData.
        return List.of(Path.of(RuntimeUtils.getWorkingDirectory("DBeaverData")).resolve("secure"));
    }

    @Override
    public QMService getQueryManagerService(@NotNull SMCredentialsProvider credentialsProvider) {
        return getQueryManagerService();
    }

    @Override
    @Nullable
    public String getQueryManagerSessionId() {
        return qmSessionId;
    }

    /**
     * The writer is synchronized, while the getter reads the field without locking.
     */
    public synchronized void setQmSessionId(@NotNull String qmSessionId) {
        this.qmSessionId = qmSessionId;
    }

    @Override
    public boolean isCommunity() {
        return false;
    }

    @Override
    public boolean isWorkspaceSwitchingAllowed() {
        // Early-access users cannot switch workspaces, and statistics collection below is required
        // exactly when the user is in the program.
        return !isEarlyAccessProgram();
    }

    @Override
    public boolean isStatisticsCollectionRequired() {
        return isEarlyAccessProgram();
    }

    @NotNull
    @Override
    public LocalDateTime getBuildDate() {
        // Only early-access builds carry a build date; requireNonNull throws NullPointerException
        // if the build info lacks one, and other builds get IllegalArgumentException.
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
        // A non-EAP build forces false on every call, whatever the license, so the license is
        // consulted only on early-access builds.
        if (!isEarlyAccessBuild()) {
            isEAP = false;
        }
        // On an EAP build the license is read on the first call, and that true or false result is
        // reused on later calls.
        if (isEAP == null) {
            try {
                LMLicense license = getLicenseService().getActiveProductLicense(false);
                // True only when an active license exists and its type is EAP; no license gives
                // false.
                isEAP = license != null && license.getLicenseType() == LMLicenseType.EAP;
                // Not EAP: clear the license cache so licenses are read again on the next check
                DBPLicenseService licenseService;
                // The cache is cleared only when the service is the embedded license service;
                // other service types are left alone.
                if (!isEAP &&
                    (licenseService = getLicenseService()) instanceof LicenseServiceEmbedded licenseServiceEmbedded)
                {
                    licenseServiceEmbedded.getLicenseManager().clearLicensesCache();
                }
            } catch (LMException e) {
                log.warn("Error reading product license", e);
                // A license read error is logged and cached as false.
                isEAP = false;
            }
        }
        return isEAP;
    }

    @Nullable
    private String getLicenseType() {
        try {
            LMLicense license = getLicenseService().getActiveProductLicense(false);
            if (license == null) {
                return null;
            } else {
                return license.getLicenseType().name();
            }
        } catch (LMException e) {
            log.warn("Error reading product license", e);
            return null;
        }
    }

    /**
     * Fallback validator that accepts every password, used through one shared instance.
     */
    private static class NoOpPasswordValidator implements DBPasswordValidator {
        public static final NoOpPasswordValidator INSTANCE = new NoOpPasswordValidator();

        @Override
        public void validate(@NotNull String password) {
            // No-op validator, always valid
        }
    }
}
