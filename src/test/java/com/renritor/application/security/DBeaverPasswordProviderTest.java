package com.renritor.application.security;

import static com.renritor.ui.security.DialogDriver.labels;
import static com.renritor.ui.security.DialogDriver.onDialog;
import static com.renritor.ui.security.DialogDriver.press;
import static com.renritor.ui.security.DialogDriver.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renritor.application.internal.AdvancedAppMessages;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.spec.PBEKeySpec;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.osgi.util.NLS;
import org.jkiss.dbeaver.model.secret.DBSSecretPromptContext;
import org.jkiss.dbeaver.ui.app.standalone.DBeaverLauncher;
import org.jkiss.dbeaver.utils.GeneralUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DBeaverPasswordProviderTest {
    private static final String POLICY = "policy.master.password.policy";
    private static final String DISABLE = "policy.master.password.disable";

    private final DBeaverPasswordProvider provider = new DBeaverPasswordProvider();

    @AfterEach
    void clearPolicies() {
        System.clearProperty(POLICY);
        System.clearProperty(DISABLE);
    }

    @Test
    void typeBitsPickTheDialog(@TempDir Path workspace) throws Exception {
        DBeaverLauncher.start(null, workspace.toString(), false);
        String setTitle = NLS.bind(AdvancedAppMessages.dialog_master_password_set_title, GeneralUtils.getProductName());

        onDialog(AdvancedAppMessages.dialog_master_password_title, shell -> enter(shell, "master"));
        assertEquals("master", password(0));
        onDialog(setTitle, shell -> enter(shell, "first", "first"));
        assertEquals("first", password(1));
        onDialog(AdvancedAppMessages.dialog_master_password_change_title, shell -> enter(shell, "changed", "changed"));
        assertEquals("changed", password(2));
        onDialog(setTitle, shell -> enter(shell, "both", "both"));
        assertEquals("both", password(3), "a new password wins over a change");

        onDialog(AdvancedAppMessages.dialog_master_password_title, shell -> enter(shell, ""));
        assertNull(provider.getPassword(null, 0), "an empty password is no password");
        onDialog(AdvancedAppMessages.dialog_master_password_title, shell -> press(shell, IDialogConstants.CANCEL_ID));
        assertNull(provider.getPassword(null, 0));
    }

    @Test
    void newPasswordFollowsTheApplicationPolicy(@TempDir Path workspace) throws Exception {
        System.setProperty(POLICY, "{\"minLength\": 8}");
        DBeaverLauncher.start(null, workspace.toString(), false);
        List<String> errors = new ArrayList<>();
        onDialog(AdvancedAppMessages.dialog_master_password_change_title, shell -> {
            enter(shell, "short", "short");
            errors.addAll(labels(shell));
            enter(shell, "long enough", "long enough");
        });
        assertEquals("long enough", password(2));
        assertTrue(errors.stream().anyMatch(e -> e.contains("8 characters")), errors.toString());
    }

    @Test
    void noPromptWhenHeadlessOrPromptsDisabled(@TempDir Path workspace) throws Exception {
        DBeaverLauncher.start(null, workspace.toString(), true);
        assertNull(provider.getPassword(null, 0));

        DBeaverLauncher.start(null, workspace.toString(), false);
        Object[] result = {"unset", true};
        DBSSecretPromptContext.runWithoutPrompts(() -> {
            result[0] = provider.getPassword(null, 1);
            result[1] = provider.retryOnError(new Exception(), null);
        });
        assertNull(result[0]);
        assertEquals(false, result[1]);

        onDialog(AdvancedAppMessages.dialog_master_password_retry_title, shell -> press(shell, IDialogConstants.OK_ID));
        assertTrue(provider.retryOnError(new Exception(), null));
        onDialog(AdvancedAppMessages.dialog_master_password_retry_title, shell -> press(shell, IDialogConstants.CANCEL_ID));
        assertFalse(provider.retryOnError(new Exception(), null));
    }

    @Test
    void validUnlessThePolicyDisablesIt(@TempDir Path workspace) throws Exception {
        DBeaverLauncher.start(null, workspace.toString(), false);
        assertTrue(provider.isValid());
        System.setProperty(DISABLE, "true");
        assertFalse(provider.isValid());
    }

    private String password(int passwordType) {
        PBEKeySpec spec = provider.getPassword(null, passwordType);
        return spec == null ? null : new String(spec.getPassword());
    }

    private static void enter(org.eclipse.swt.widgets.Shell shell, String... values) {
        type(shell, values);
        press(shell, IDialogConstants.OK_ID);
    }
}
