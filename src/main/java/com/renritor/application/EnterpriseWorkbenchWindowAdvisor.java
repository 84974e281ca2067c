/*
 * Configures each workbench window of the application. It registers a shared listener on the
 * Equinox security configuration node, opens a query manager session in a background job once the
 * window is open, supplies the action bar advisor and builds the window title with early access
 * markers. The listener reacts only to a change of the disabled secure storage providers. It then
 * rewrites every value under the secure preferences node named dbeaver with encryption on, and
 * reports the result in a message box or an error dialog.
 */
package com.renritor.application;

import com.renritor.application.internal.AdvancedAppMessages;
import com.renritor.ee.qm.internal.QMPluginService;
import com.renritor.model.DBPApplicationEAP;

import java.io.IOException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.app.DBPApplication;
import org.jkiss.dbeaver.model.auth.SMSession;
import org.jkiss.dbeaver.model.auth.SMSessionPrincipal;
import org.jkiss.dbeaver.model.qm.QMSessionInfo;
import org.jkiss.dbeaver.model.qm.QMUnavailableException;
import org.jkiss.dbeaver.model.qm.QMUtils;
import org.jkiss.dbeaver.model.runtime.AbstractJob;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.app.standalone.ApplicationWorkbenchWindowAdvisor;
import org.jkiss.dbeaver.utils.GeneralUtils;
import org.jkiss.dbeaver.utils.RuntimeUtils;

public class EnterpriseWorkbenchWindowAdvisor extends ApplicationWorkbenchWindowAdvisor {

    private static final String ECLIPSE_SECURITY_PLUGIN = "org.eclipse.equinox.security";
    private static final Log log = Log.getLog(EnterpriseWorkbenchWindowAdvisor.class);
    // One listener for all windows: the node keeps a listener once, however often it is added.
    private static final PreferenceChangeListener PREFERENCE_LISTENER = new PreferenceChangeListener();

    public EnterpriseWorkbenchWindowAdvisor(ApplicationWorkbenchAdvisorPro advisor, IWorkbenchWindowConfigurer configurer) {
        super(advisor, configurer);

        // Append listener
        ConfigurationScope.INSTANCE.getNode(ECLIPSE_SECURITY_PLUGIN).addPreferenceChangeListener(PREFERENCE_LISTENER);
    }

    @Override
    public void postWindowOpen() {
        // The session is opened in a job so that opening the window does not wait for it;
        // super.postWindowOpen runs right after scheduling.
        new AbstractJob("Initialize global query manager session") {
            @Override
            protected IStatus run(DBRProgressMonitor monitor) {
                // A DBException during setup is only logged, and the job still returns OK status.
                try {
                    initGlobalQMSession(monitor);
                } catch (DBException e) {
                    log.error("Failed to initialize query manager", e);
                }
                return Status.OK_STATUS;
            }

            public void initGlobalQMSession(DBRProgressMonitor monitor) throws DBException {
                // Without a query manager service no session can be opened, so setup stops here
                // with QMUnavailableException.
                if (QMPluginService.getQmService() == null) {
                    throw new QMUnavailableException();
                }
                SMSession session = QMUtils.getWorkspaceSession(monitor);
                SMSessionPrincipal globalPrincipal = session.getSessionPrincipal();

                String userName = globalPrincipal.getUserName();
                // The session info carries the workspace principal's user name and domain, plus
                // the address returned by RuntimeUtils.getLocalHostOrLoopback.
                String qmSessionId = QMPluginService.getQmService().openSession(new QMSessionInfo(
                    userName,
                    globalPrincipal.getUserDomain(),
                    RuntimeUtils.getLocalHostOrLoopback().getHostAddress()));

                DBPApplication application = DBWorkbench.getPlatform().getApplication();
                // The returned session id is kept only when the application is a
                // DBeaverApplicationPro; for any other application type it is dropped.
                if (application instanceof DBeaverApplicationPro) {
                    DBeaverApplicationPro advancedApp = (DBeaverApplicationPro) application;
                    advancedApp.setQmSessionId(qmSessionId);
                }
            }
        }.schedule();

        super.postWindowOpen();
    }

    @Override
    protected boolean isRunWorkbenchInitializers() {
        return super.isRunWorkbenchInitializers();
    }

    @Override
    public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
        return new EnterpriseActionBarAdvisor(configurer);
    }

    @Override
    @NotNull
    protected String computeProductTitle() {
        DBPApplication application = DBWorkbench.getPlatform().getApplication();
        if (application instanceof DBPApplicationEAP) {
            DBPApplicationEAP app = (DBPApplicationEAP) application;
            // The early access program check runs first, so an application that reports both flags
            // gets the Early Access Program label. With neither flag the inherited title is used.
            if (app.isEarlyAccessProgram()) {
                return GeneralUtils.getProductName() + " [Early Access Program] " + GeneralUtils.getPlainVersion();
            } else if (app.isEarlyAccessBuild()) {
                return GeneralUtils.getProductName() + " [Early Access] " + GeneralUtils.getPlainVersion();
            }
        }
        return super.computeProductTitle();
    }

    @NotNull
    private AssertionError forciblyExit(int status) {
        UIUtils.syncExec(() -> getWindowConfigurer().getWorkbenchConfigurer().emergencyClose());
        System.exit(status);

        return new AssertionError("not reached");
    }

    private static class PreferenceChangeListener implements IEclipsePreferences.IPreferenceChangeListener {

        public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
            // Every other preference key on the node is ignored.
            if (!"org.eclipse.equinox.security.preferences.disabledProviders".equals(event.getKey())) {
                return;
            }

            // Root of the application's secure preferences; the whole subtree below it is
            // rewritten.
            ISecurePreferences root = SecurePreferencesFactory.getDefault().node("dbeaver");
            try {
                updateSecurePreferences(root);
                DBWorkbench.getPlatformUI().showMessageBox(
                    AdvancedAppMessages.dialog_master_password_providers_changed_update_success_title,
                    AdvancedAppMessages.dialog_master_password_providers_changed_update_success_message,
                    false
                );
            } catch (Exception e) {
                DBWorkbench.getPlatformUI().showError(
                    AdvancedAppMessages.dialog_master_password_providers_changed_update_error_title,
                    AdvancedAppMessages.dialog_master_password_providers_changed_update_error_message,
                    e
                );
            }
        }

        /**
         * Walks depth first: children are processed before this node's own keys. Each value is
         * read and put back with encryption on, so it is stored again through the password
         * provider now in effect, and each node is flushed to persist it. A StorageException or
         * IOException from any node ends the walk and reaches the caller's error dialog.
         */
        private static void updateSecurePreferences(@NotNull ISecurePreferences node) throws StorageException, IOException {
            for (String child : node.childrenNames()) {
                updateSecurePreferences(node.node(child));
            }
            for (String key : node.keys()) {
                node.put(key, node.get(key, null), true);
            }
            node.flush();
        }
    }

}
