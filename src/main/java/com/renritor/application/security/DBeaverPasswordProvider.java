/*
 * Supplies the master password that Equinox secure storage uses, by prompting the user in a dialog
 * on the UI thread. getPassword runs the prompt through getPasswordFromUI, which picks a set,
 * change or enter dialog from the password-type bits. retryOnError is called by the storage after
 * a failure and decides whether to prompt again. If the prompt raises
 * SecurityMethodWasChangedException, getPassword falls back to the container's root password
 * lookup. isValid keeps the provider out of use in distributed mode, without a licensed
 * application, with an integrated deployment, or when a policy disables the master password.
 */
package com.renritor.application.security;

import com.renritor.application.DBeaverApplicationPro;
import com.renritor.application.internal.AdvancedAppMessages;
import com.renritor.model.license.app.DBPApplicationLicensed;
import com.renritor.ui.security.EnterPasswordDialog;
import com.renritor.ui.security.MainWindowProvider;
import com.renritor.ui.security.NewPasswordDialog;

import javax.crypto.spec.PBEKeySpec;

import org.eclipse.equinox.internal.security.storage.SecurePreferencesContainer;
import org.eclipse.equinox.internal.security.storage.provider.IValidatingPasswordProvider;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.equinox.security.storage.provider.IPreferencesContainer;
import org.eclipse.equinox.security.storage.provider.IProviderHints;
import org.eclipse.equinox.security.storage.provider.PasswordProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.app.DBPApplication;
import org.jkiss.dbeaver.model.secret.DBSSecretPromptContext;
import org.jkiss.dbeaver.registry.ApplicationPolicyProvider;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.utils.GeneralUtils;
import org.jkiss.utils.CommonUtils;

/**
 * Password provider which asks the user for a master password
 */
public class DBeaverPasswordProvider extends PasswordProvider implements IValidatingPasswordProvider {

    private static final Log log = Log.getLog(DBeaverPasswordProvider.class);

    public static final String ID = "DBeaverPasswordProvider";

    public static final String MODULE_ID = "com.renritor.app.advanced.dbeaverpasswordprovider";

    /**
     * Unchecked marker carried out of the UI prompt. getPassword catches it to switch to the
     * fallback lookup, and retryOnError answers true for it.
     */
    private static class SecurityMethodWasChangedException extends RuntimeException {
    }

    public DBeaverPasswordProvider() {
    }

    @Override
    public PBEKeySpec getPassword(IPreferencesContainer container, int passwordType) {
        // Headless runs cannot show a dialog, so the method logs the problem and returns null,
        // meaning no password was obtained.
        if (DBWorkbench.getPlatform().getApplication().isHeadlessMode()) {
            log.error("WARNING: Master password requested in headless mode. As a workaround, use integrated password provider instead.");
            return null;
        }
        if (DBWorkbench.getPlatform().getApplication().isDistributed()) {
            return null;
        }
        if (DBSSecretPromptContext.isPromptDisabled()) {
            return null;
        }

        // Single-element arrays let the lambda run by syncExec hand results back, because captured
        // locals must be effectively final.
        String[] password = new String[1];
        boolean[] tryAgain = new boolean[1];
        // The password is asked in the UI thread. If the security method was changed,
        // the integrated provider is asked instead, with user prompting turned off for this call only.
        UIUtils.syncExec(() -> {
            try {
                password[0] = getPasswordFromUI(passwordType);
            } catch (SecurityMethodWasChangedException e) {
                tryAgain[0] = true;
            }
        });
        if (tryAgain[0]) {
            SecurePreferencesContainer secureContainer = (SecurePreferencesContainer) container;
            // Only an option that this call added is removed in finally, so a PROMPT_USER hint the
            // caller had already set is left untouched.
            boolean addedNoPrompt = !secureContainer.hasOption(IProviderHints.PROMPT_USER);
            if (addedNoPrompt) {
                secureContainer.setOption(IProviderHints.PROMPT_USER, Boolean.FALSE);
            }
            try {
                // On StorageException the error is logged and control falls through to the null
                // check below. When tryAgain is set, password[0] was never assigned, so null is
                // returned.
                return secureContainer.getRootData().getPassword(null, secureContainer, true).getPassword();
            } catch (StorageException e) {
                log.error("Error requesting password from the integrated password provider", e);
            } finally {
                if (addedNoPrompt) {
                    secureContainer.removeOption(IProviderHints.PROMPT_USER);
                }
            }
        }

        // A cancelled or empty dialog leaves null here, and the storage receives no key.
        if (password[0] == null) {
            return null;
        }
        return new PBEKeySpec(password[0].toCharArray());
    }

    @Override
    public boolean isValid() {
        DBPApplication application = DBWorkbench.getPlatform().getApplication();
        // The pattern variable is bound only when the instanceof test holds, so the
        // integrated-deployment and policy checks run only for licensed applications.
        return !application.isDistributed() &&
            (application instanceof DBPApplicationLicensed dbpApplicationLicensed) &&
            (dbpApplicationLicensed.getIntegratedDeployment() == null &&
                !ApplicationPolicyProvider.getInstance().isPolicyEnabled(SecurityPolicyConstants.POLICY_DISABLE_MASTER_PASSWORD));
    }

    private String getPasswordFromUI(int passwordType) {
        // Try-with-resources closes the MainWindowProvider when the prompt ends, whichever dialog
        // ran.
        try (MainWindowProvider mainWindowProvider = new MainWindowProvider()) {
            String password;
            // passwordType is a bit set from PasswordProvider. CREATE_NEW_PASSWORD is tested
            // first, so when both bits are set the set-password dialog wins. A type with only
            // PASSWORD_CHANGE shows the change dialog, and zero shows the plain entry dialog.
            boolean newPassword = (passwordType & CREATE_NEW_PASSWORD) != 0;
            boolean passwordChange = (passwordType & PASSWORD_CHANGE) != 0;
            // The cast throws ClassCastException for any other application type. The application's
            // password validator is handed to both new-password dialogs.
            DBeaverApplicationPro application = (DBeaverApplicationPro) DBWorkbench.getPlatform().getApplication();
            Shell activeShell = mainWindowProvider.getActiveShell();
            if (newPassword) {
                password = NewPasswordDialog.getNewPassword(
                    activeShell,
                    NLS.bind(AdvancedAppMessages.dialog_master_password_set_title, GeneralUtils.getProductName()),
                    AdvancedAppMessages.dialog_master_password_set_message,
                    null,
                    application.getPasswordValidator());
            } else if (passwordChange) {
                password = NewPasswordDialog.getNewPassword(
                    activeShell,
                    AdvancedAppMessages.dialog_master_password_change_title,
                    null,
                    null,
                    application.getPasswordValidator());
            } else {
                password = EnterPasswordDialog.askPassword(
                    activeShell,
                    AdvancedAppMessages.dialog_master_password_title,
                    NLS.bind(AdvancedAppMessages.dialog_master_password_message, GeneralUtils.getProductName()),
                    null,
                    false);
            }
            // Empty input is normalized to null so that getPassword treats it the same as a
            // cancel.
            if (CommonUtils.isEmpty(password)) {
                return null;
            }
            return password;
        }
    }

    @Override
    public boolean retryOnError(Exception e, IPreferencesContainer container) {
        // With prompts disabled, no retry is offered and the storage error stands.
        if (DBSSecretPromptContext.isPromptDisabled()) {
            return false;
        }
        if (e instanceof SecurityMethodWasChangedException) {
            return true;
        }
        // Ask to retry; a cancel is handled as a cancel and not as a retry
        boolean[] result = new boolean[1];
        // The confirm dialog runs on the UI thread, where Display.getCurrent is non-null, and its
        // OK or Cancel answer is copied out through the array.
        UIUtils.syncExec(() -> {
            result[0] = MessageDialog.openConfirm(Display.getCurrent().getActiveShell(), AdvancedAppMessages.dialog_master_password_retry_title,
                AdvancedAppMessages.dialog_master_password_retry_message);
        });
        return result[0];
    }

}
