/*
 * Customises each workbench window: query manager startup is scheduled once the window opens, the
 * title carries an early-access marker, and menus come from the Pro action bar advisor. Each
 * constructor also registers one shared listener on the configuration preferences of the security
 * plugin. When the disabled password providers setting changes, the listener stores every secure
 * value under the "dbeaver" node again with encryption on, then reports success or failure in a
 * dialog.
 */
package com.renritor.application;

import com.renritor.application.internal.AdvancedAppMessages;
import com.renritor.model.DBPApplicationEAP;

import java.io.IOException;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.app.standalone.ApplicationWorkbenchWindowAdvisor;
import org.jkiss.dbeaver.utils.GeneralUtils;

public class ApplicationWorkbenchWindowAdvisorPro extends ApplicationWorkbenchWindowAdvisor {

    private static final String ECLIPSE_SECURITY_PLUGIN = "org.eclipse.equinox.security";
    // One listener for all windows: the node keeps a listener once, however often it is added.
    private static final PreferenceChangeListener PREFERENCE_LISTENER = new PreferenceChangeListener();

    /**
     * Registration runs once per window advisor, always with the same static listener instance.
     */
    public ApplicationWorkbenchWindowAdvisorPro(ApplicationWorkbenchAdvisorPro advisor, IWorkbenchWindowConfigurer configurer) {
        super(advisor, configurer);
        ConfigurationScope.INSTANCE.getNode(ECLIPSE_SECURITY_PLUGIN)
            .addPreferenceChangeListener(PREFERENCE_LISTENER);
    }

    @Override
    public void postWindowOpen() {
        // Query manager startup is scheduled before the base class does its own post-open work.
        QMStartup.schedule();
        super.postWindowOpen();
    }

    public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
        return new ApplicationActionBarAdvisorPro(configurer);
    }

    @Override
    protected String computeProductTitle() {
        // The program check comes first, so an application that is both in the program and on an
        // early-access build gets "<name> [Early Access Program] <version>"; only an early-access
        // build outside the program gets "<name> [Early Access] <version>".
        if (DBWorkbench.getPlatform().getApplication() instanceof DBPApplicationEAP app) {
            if (app.isEarlyAccessProgram()) {
                return GeneralUtils.getProductName() + " [Early Access Program] " + GeneralUtils.getPlainVersion();
            } else if (app.isEarlyAccessBuild()) {
                return GeneralUtils.getProductName() + " [Early Access] " + GeneralUtils.getPlainVersion();
            }
        }
        return super.computeProductTitle();
    }

    private AssertionError forciblyExit(int status) {
        UIUtils.syncExec(() -> getWindowConfigurer().getWorkbenchConfigurer().emergencyClose());
        System.exit(status);
        return new AssertionError("not reached");
    }

    private static class PreferenceChangeListener implements IEclipsePreferences.IPreferenceChangeListener {
        public void preferenceChange(final IEclipsePreferences.PreferenceChangeEvent event) {
            // Any other key changed on this node is ignored.
            if (!"org.eclipse.equinox.security.preferences.disabledProviders".equals(event.getKey())) {
                return;
            }
            // Only the "dbeaver" subtree of the default secure storage is rewritten.
            final ISecurePreferences root = SecurePreferencesFactory.getDefault().node("dbeaver");
            try {
                updateSecurePreferences(root);
                DBWorkbench.getPlatformUI().showMessageBox(AdvancedAppMessages.dialog_master_password_providers_changed_update_success_title,
                    AdvancedAppMessages.dialog_master_password_providers_changed_update_success_message, false);
            }  catch (Exception e) {
                DBWorkbench.getPlatformUI().showError(AdvancedAppMessages.dialog_master_password_providers_changed_update_error_title,
                    AdvancedAppMessages.dialog_master_password_providers_changed_update_error_message, e);
            }
        }

        /**
         * Depth-first walk: all child nodes are rewritten before this node's own keys, and each
         * node is flushed after its keys are stored. get decrypts with the providers available now
         * and put with true encrypts again; a StorageException on any key stops the walk, leaving
         * nodes already handled rewritten, and the caller turns it into an error dialog.
         */
        private static void updateSecurePreferences(final ISecurePreferences node) throws StorageException, IOException {
            for (final String child : node.childrenNames()) {
                updateSecurePreferences(node.node(child));
            }
            for (final String key : node.keys()) {
                node.put(key, node.get(key, null), true);
            }
            node.flush();
        }
    }
}
