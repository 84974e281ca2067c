/*
 * Drives the real password dialogs that the provider opens from getPassword, answering each
 * through DialogDriver, which must be scheduled before the blocking call. The first test shows the
 * type argument choosing the dialog: 0 asks for the password, 1 sets a new one, 2 changes it, and
 * 3 gets the set dialog. The second test shows that a headless start, or prompts switched off,
 * give no password and no retry.
 */
package com.renritor.application.security;

import static com.renritor.application.internal.AdvancedAppMessages.*;
import static com.renritor.ui.security.DialogDriver.*;
import static org.eclipse.jface.dialogs.IDialogConstants.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renritor.application.DBeaverApplicationPro;

import java.nio.file.Path;

import javax.crypto.spec.PBEKeySpec;

import org.eclipse.osgi.util.NLS;
import org.jkiss.dbeaver.model.secret.DBSSecretPromptContext;
import org.jkiss.dbeaver.ui.app.standalone.DBeaverLauncher;
import org.jkiss.dbeaver.utils.GeneralUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DBeaverPasswordProviderTest {
    private final DBeaverPasswordProvider provider = new DBeaverPasswordProvider();

    @Test
    void typeBitsPickTheDialog(@TempDir Path workspace) throws Exception {
        // The policy must be in place when the validator is first built, because the validator is
        // cached; this is how the change dialog later applies the 5-character minimum.
        System.setProperty("policy.master.password.policy", "{\"minLength\": 5}");
        try {
            ((DBeaverApplicationPro) DBeaverLauncher.start(null, workspace.toString(), false)).getPasswordValidator();
        } finally {
            System.clearProperty("policy.master.password.policy");
        }
        String setTitle = NLS.bind(dialog_master_password_set_title, GeneralUtils.getProductName());

        onDialog(dialog_master_password_title, shell -> enter(shell, OK_ID, "master"));
        assertEquals("master", password(0));
        onDialog(setTitle, shell -> enter(shell, OK_ID, "first", "first"));
        assertEquals("first", password(1));
        String[] error = new String[1];
        // "abc" breaks the 5-character rule, so the dialog stays open; its labels are read for the
        // error before a valid password is entered.
        onDialog(dialog_master_password_change_title, shell -> {
            enter(shell, OK_ID, "abc", "abc");
            error[0] = labels(shell);
            enter(shell, OK_ID, "changed", "changed");
        });
        assertEquals("changed", password(2));
        assertTrue(error[0].endsWith("at least 5 characters long"), "the policy applies: " + error[0]);
        onDialog(setTitle, shell -> enter(shell, OK_ID, "bothx", "bothx"));
        assertEquals("bothx", password(3), "a new password wins over a change");

        // Pressing OK with an empty field gives null, the same as Cancel.
        onDialog(dialog_master_password_title, shell -> enter(shell, OK_ID, ""));
        assertNull(password(0), "an empty password is no password");
        onDialog(dialog_master_password_title, shell -> enter(shell, CANCEL_ID));
        assertNull(password(0));
    }

    @Test
    void noPromptWhenHeadlessOrPromptsDisabled(@TempDir Path workspace) throws Exception {
        DBeaverLauncher.start(null, workspace.toString(), true);
        assertNull(password(0));

        DBeaverLauncher.start(null, workspace.toString(), false);
        // The slots start with values unlike the expected ones, so the assertion also proves the
        // runnable ran.
        Object[] result = {"unset", true};
        DBSSecretPromptContext.runWithoutPrompts(() -> {
            result[0] = password(1);
            result[1] = provider.retryOnError(new Exception(), null);
        });
        assertArrayEquals(new Object[]{null, false}, result);
    }

    private String password(int passwordType) {
        PBEKeySpec spec = provider.getPassword(null, passwordType);
        return spec == null ? null : new String(spec.getPassword());
    }
}
