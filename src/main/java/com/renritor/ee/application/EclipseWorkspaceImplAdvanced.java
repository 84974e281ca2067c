/*
 * Workspace whose session is obtained through the global identity provider, answering the
 * provider's callbacks with UI. Credential callbacks open a login dialog on the UI thread,
 * pre-filled with the callback's values, then write the entered name and password back; cancelling
 * throws IOException. Text messages appear as message boxes over the splash shell. Any other
 * callback type is rejected with UnsupportedCallbackException.
 */
package com.renritor.ee.application;

import com.renritor.ee.model.auth.SMApplicationIdentityProvider;
import com.renritor.ee.runtime.auth.CredentialsCallback;
import com.renritor.ee.runtime.auth.IdentityProviderRegistry;

import java.io.IOException;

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
import org.jkiss.dbeaver.model.auth.SMSession;
import org.jkiss.dbeaver.model.connection.DBPAuthInfo;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.registry.EclipseWorkspaceImpl;
import org.jkiss.dbeaver.ui.UITask;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.dialogs.BaseAuthDialog;
import org.jkiss.dbeaver.utils.GeneralUtils;

public class EclipseWorkspaceImplAdvanced extends EclipseWorkspaceImpl {

    private static final Log log = Log.getLog(EclipseWorkspaceImplAdvanced.class);

    public EclipseWorkspaceImplAdvanced(@NotNull DBPPlatform platform, @NotNull IWorkspace eclipseWorkspace) {
        super(platform, eclipseWorkspace);
    }

    @NotNull
    @Override
    protected SMSession acquireWorkspaceSession(@NotNull DBRProgressMonitor monitor) throws DBException {
        // The workspace session is always acquired through the registry's global identity
        // provider, with this workspace as the target.
        SMApplicationIdentityProvider identityProvider = IdentityProviderRegistry.getInstance().getGlobalIdentityProvider();
        return acquireSession(monitor, this, identityProvider);
    }

    @NotNull
    private SMSession acquireSession(@NotNull DBRProgressMonitor monitor, @NotNull DBPWorkspace workspace, @NotNull SMApplicationIdentityProvider provider) throws DBException {
        // The lambda handles callbacks in array order; the first exception thrown stops the loop,
        // so later callbacks in the same batch are not handled.
        return provider.acquireApplicationSession(monitor, workspace, callbacks -> {
            for (Callback callback : callbacks) {
                if (callback instanceof CredentialsCallback) {
                    CredentialsCallback credentials = (CredentialsCallback) callback;
                    DBPAuthInfo info = showCredentialsPrompt(credentials.getUsername(), credentials.getPassword());
                    // Null means the dialog was not confirmed with OK, so authentication is
                    // aborted instead of sending empty credentials.
                    if (info == null) {
                        throw new IOException("Authentication has been canceled");
                    }
                    credentials.setUsername(info.getUserName());
                    credentials.setPassword(info.getUserPassword());
                } else if (callback instanceof TextOutputCallback) {
                    TextOutputCallback message = (TextOutputCallback) callback;
                    // The message text serves as both title and body; message types other than
                    // these three fall through and show nothing.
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
                    // Any callback other than credentials or text output is refused here.
                    throw new UnsupportedCallbackException(callback);
                }
            }
        });
    }

    @Nullable
    private DBPAuthInfo showCredentialsPrompt(@Nullable String username, @Nullable String password) {
        // The shell is made and used on the UI thread, which UITask runs on, also when called off
        // it; its display is the current one there.
        return new UITask<DBPAuthInfo>() {
            @Override
            protected DBPAuthInfo runTask() {
                Display display = Display.getCurrent();
                WorkbenchPlugin.unsetSplashShell(display);

                // A titled, on-top shell is the dialog's parent; the finally block disposes it
                // whether the dialog returns OK, is cancelled or throws.
                final Shell shell = new Shell(display, SWT.TITLE | SWT.ON_TOP);
                shell.setText(GeneralUtils.getProductTitle());
                try {
                    BaseAuthDialog authDialog = new BaseAuthDialog(shell, "Enter credentials", false, false);
                    authDialog.setUserName(username);
                    authDialog.setUserPassword(password);
                    // Only OK yields auth info; any other return code gives null, which the caller
                    // treats as cancellation.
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

    private void showMessageBox(@NotNull String title, @NotNull String message, int type) {
        try {
            // Display.getCurrent returns null off the UI thread; any exception while showing the
            // box is caught and only the message is logged, so a message never aborts session
            // acquisition.
            UIUtils.showMessageBox(WorkbenchPlugin.getSplashShell(Display.getCurrent()), title, message, type);
        } catch (Exception e) {
            log.error(message);
        }
    }
}
