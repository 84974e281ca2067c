/*
 * Obtains the workspace session at startup from the global identity provider and answers that
 * provider's JAAS-style callbacks with UI. Credential requests open a pre-filled login dialog on
 * the UI thread, and text messages become SWT message boxes parented to the splash shell. Any
 * other callback type aborts the handler. A session that comes back null is turned into a
 * DBException, so the override never returns null.
 */
package com.renritor.ee.application;

import com.renritor.ee.model.auth.DBAIdentityProvider;
import com.renritor.ee.runtime.auth.CredentialsCallback;
import com.renritor.ee.runtime.auth.IdentityProviderRegistry;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.app.DBPPlatform;
import org.jkiss.dbeaver.model.app.DBPWorkspace;
import org.jkiss.dbeaver.model.auth.DBASession;
import org.jkiss.dbeaver.model.connection.DBPAuthInfo;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.registry.BasicWorkspace;
import org.jkiss.dbeaver.ui.UITask;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.dialogs.BaseAuthDialog;
import org.jkiss.dbeaver.utils.GeneralUtils;

/**
 * Enterprise workspace implementation
 */
public class EnterpriseWorkspace extends BasicWorkspace {

    private static final Log log = Log.getLog(EnterpriseWorkspace.class);

    public EnterpriseWorkspace(@NotNull DBPPlatform platform, @NotNull IWorkspace eclipseWorkspace) {
        super(platform, eclipseWorkspace);
    }

    @Override
    @NotNull
    protected DBASession acquireWorkspaceSession(@NotNull DBRProgressMonitor monitor) throws DBException {
        // Passes this workspace to the provider returned by
        // IdentityProviderRegistry.getGlobalIdentityProvider, so every workspace session comes
        // from that single global provider.
        DBASession session = acquireSession(
            monitor,
            this,
            IdentityProviderRegistry.getInstance().getGlobalIdentityProvider());
        if (session == null) {
            throw new DBException("Can't obtain workspace session");
        }
        return session;
    }

    @Nullable
    private DBASession acquireSession(
        @NotNull DBRProgressMonitor monitor,
        @NotNull final DBPWorkspace workspace,
        @NotNull final DBAIdentityProvider provider)
        throws DBException
    {
        // The lambda handles the callbacks one at a time, in array order. A dialog for one
        // callback must close before the next callback is handled.
        return provider.acquireSession(
            monitor,
            workspace,
            callbacks -> {
                for (Callback callback : callbacks) {
                    if (callback instanceof CredentialsCallback) {
                        final CredentialsCallback credentials = (CredentialsCallback)callback;
                        DBPAuthInfo info = showCredentialsPrompt(credentials.getUsername(), credentials.getPassword());
                        // When the dialog is cancelled, info is null and both fields are set to
                        // null instead of keeping the values passed in. For example, a callback
                        // carrying user "admin" comes back with a null username and a null
                        // password.
                        credentials.setUsername(info != null ? info.getUserName() : null);
                        credentials.setPassword(info != null ? info.getUserPassword() : null);
                    } else if (callback instanceof TextOutputCallback) {
                        final TextOutputCallback message = (TextOutputCallback)callback;
                        // Both the title and the body of the box are the message text. A message
                        // type other than these three constants falls through the switch and shows
                        // nothing.
                        switch (message.getMessageType()) {
                            case TextOutputCallback.INFORMATION:
                                showMessageBox(message.getMessage(), message.getMessage(), SWT.ICON_INFORMATION);
                                break;
                            case TextOutputCallback.WARNING:
                                showMessageBox(message.getMessage(), message.getMessage(), SWT.ICON_WARNING);
                                break;
                            case TextOutputCallback.ERROR:
                                showMessageBox(message.getMessage(), message.getMessage(), SWT.ICON_ERROR);
                                break;
                        }
                    } else {
                        // Thrown from inside the lambda, so the rest of the array is not
                        // processed.
                        throw new UnsupportedCallbackException(callback);
                    }
                }
            });
    }

    @Nullable
    private DBPAuthInfo showCredentialsPrompt(
        @Nullable final String username,
        @Nullable final String password)
    {
        // execute() returns whatever runTask returns. The result is the entered auth info, or null
        // when the dialog is not confirmed.
        return new UITask<DBPAuthInfo>() {
            @Override
            protected DBPAuthInfo runTask() {
                // The prompt gets its own on-top shell, made on the UI thread that UITask runs on,
                // so the dialog can appear above the splash screen. The finally block disposes it
                // whether the dialog is confirmed, cancelled or throws.
                final Shell shell = new Shell(Display.getCurrent(), SWT.ON_TOP);
                shell.setText(GeneralUtils.getProductTitle());
                try {
                    BaseAuthDialog authDialog = new BaseAuthDialog(
                        shell,
                        "Enter credentials",
                        false,
                        false);
                    // Pre-fills the dialog with the callback's current values, either of which may
                    // be null.
                    authDialog.setUserName(username);
                    authDialog.setUserPassword(password);
                    // Only OK_ID yields auth info. Cancel, or closing the dialog any other way,
                    // returns null.
                    if (authDialog.open() == IDialogConstants.OK_ID) {
                        return authDialog.getAuthInfo();
                    } else {
                        return null;
                    }
                } finally {
                    shell.dispose();
                }
            }
        }.execute();
    }

    private void showMessageBox(@NotNull String title, @NotNull String message, int icon) {
        // Any exception from locating the parent shell or showing the box is caught. Only the
        // message text is logged, so the callback loop continues.
        try {
            UIUtils.showMessageBox(
                WorkbenchPlugin.getSplashShell(Display.getCurrent()),
                title,
                message,
                icon);
        } catch (Exception e) {
            log.error(message);
        }
    }

}
