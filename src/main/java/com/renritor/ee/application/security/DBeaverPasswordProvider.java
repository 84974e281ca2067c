/*
 * Supplies the master password for Eclipse secure storage through dialogs shown on the UI thread.
 * getPassword picks a dialog from the password-type flags and runs it via UIUtils.syncExec. It
 * wraps the entered text in a PBEKeySpec, or returns null when nothing was entered. retryOnError
 * asks the user, again on the UI thread, whether to retry after a failed unlock.
 */
package com.renritor.ee.application.security;

import com.renritor.ui.security.EnterPasswordDialog;
import com.renritor.ui.security.MainWindowProvider;
import com.renritor.ui.security.NewPasswordDialog;

import javax.crypto.spec.PBEKeySpec;

import org.eclipse.equinox.security.storage.provider.IPreferencesContainer;
import org.eclipse.equinox.security.storage.provider.PasswordProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.utils.CommonUtils;

/**
 * Master password provider GUI
 */
public class DBeaverPasswordProvider extends PasswordProvider {

    public static final String ID = "DBeaverPasswordProvider";

    public DBeaverPasswordProvider() {
    }

    @Override
    public PBEKeySpec getPassword(IPreferencesContainer container, int passwordType) {
        // A one-element array lets the lambda, run on the UI thread, hand its result back to this
        // method.
        String[] password = new String[1];
        UIUtils.syncExec(() -> {
            password[0] = getPasswordFromUI(passwordType);
        });
        if (password[0] == null) {
            return null;
        }
        return new PBEKeySpec(password[0].toCharArray());
    }

    @Nullable
    private String getPasswordFromUI(int type) {
        try (MainWindowProvider mainWindowProvider = new MainWindowProvider()) {
            String result;
            // If both flags are set, creating a new password wins over changing it; if neither is
            // set, an existing password is requested.
            boolean newPassword = (type & PasswordProvider.CREATE_NEW_PASSWORD) != 0;
            boolean passwordChange = (type & PasswordProvider.PASSWORD_CHANGE) != 0;
            if (newPassword) {
                result = NewPasswordDialog.getNewPassword(mainWindowProvider.getActiveShell(),
                        "Set workspace master password",
                        "Set workspace password to save secure information",
                        null, null);
            } else if (passwordChange) {
                result = NewPasswordDialog.getNewPassword(mainWindowProvider.getActiveShell(),
                        "Change workspace master password",
                        null,
                        null, null);
            } else {
                result = EnterPasswordDialog.askPassword(mainWindowProvider.getActiveShell(),
                        "Enter workspace master password",
                        "Enter workspace master password",
                        null, false);
            }
            // An empty entry counts as a cancel, so getPassword returns null instead of building a
            // key from an empty array.
            if (CommonUtils.isEmpty(result)) {
                return null;
            }
            return result;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public boolean retryOnError(Exception e, IPreferencesContainer container) {
        boolean[] result = new boolean[1];
        UIUtils.syncExec(() -> {
            result[0] = MessageDialog.openConfirm(Display.getCurrent()
                .getActiveShell(), "Workspace master password",
                "Incorrect password or data is corrupted. Would you like to re-log?");
        });
        return result[0];
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged. The
        // RuntimeException return type only lets callers write "throw rethrow(e)".
        throw (T) thrown;
    }

}
