/*
 * Drives the project password flow on a real workspace. It starts a workspace with one project
 * whose settings turn on encryption and a project password, and scripted dialogs answer the
 * prompts. The desktop test sets the password and then calls setProjectPassword(null). It checks
 * that a wrong password and Cancel give no key, while the right password gives a key that later
 * calls return again. It also checks that setProjectPassword gives a key with no dialog. The
 * headless test restarts on the same workspace and supplies passwords through the
 * dbeaver.project.password system property.
 */
package com.renritor.application;

import static com.renritor.ui.security.DialogDriver.*;
import static org.eclipse.jface.dialogs.IDialogConstants.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renritor.ee.runtime.core.DBeaverEnterprisePreferences;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.crypto.SecretKey;

import org.jkiss.dbeaver.model.impl.app.DefaultValueEncryptor;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.app.standalone.DBeaverLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DesktopProjectAdvancedTest {

    @Test
    void desktopAsksForANewPasswordThenChecksIt(@TempDir Path workspace) throws Exception {
        DesktopProjectAdvanced project = startWithPassword(workspace);
        assertTrue(project.isEncryptedProject() && project.isPasswordProtected());
        assertFalse(project.isUseSecretStorage() || DBeaverEnterprisePreferences.useSecurePreferences(), "off by default");
        assertTrue(project.isValidSecretKey(key("secret")));

        project.setProjectPassword(null);
        // A wrong password yields null and is not kept, so the next call prompts again.
        onDialog("Project password", shell -> enter(shell, OK_ID, "wrong"));
        assertNull(project.getLocalSecretKey());
        onDialog("Project password", shell -> enter(shell, CANCEL_ID));
        assertNull(project.getLocalSecretKey());
        onDialog("Project password", shell -> enter(shell, OK_ID, "secret"));
        SecretKey key = project.getLocalSecretKey();
        assertTrue(isKey("secret", key));
        // The same object comes back on a second call, and no dialog is scripted for that call.
        assertSame(key, project.getLocalSecretKey(), "the key is kept");

        project.setProjectPassword("given");
        assertTrue(isKey("given", project.getLocalSecretKey()), "set without a dialog");
    }

    @Test
    void headlessTakesThePasswordFromConfiguration(@TempDir Path workspace) throws Exception {
        startWithPassword(workspace);
        // Without the property, the headless start has no password to try and gets no key.
        assertFalse(headlessKey(workspace, null));
        assertTrue(headlessKey(workspace, "secret"));
        // Entries are comma-separated. An "@Name:" prefix ties an entry to one project, so
        // "@Other:nope" is skipped and "@Secure:secret" matches.
        assertTrue(headlessKey(workspace, "@Other:nope,@Secure:secret"), "other projects' entries are skipped");
        assertFalse(headlessKey(workspace, "@Secure:wrong"));
        // An entry without a prefix applies to this project, and entries are tried in order.
        assertTrue(headlessKey(workspace, "wrong,secret"), "a later entry is tried after a wrong one");
    }

    // The desktop sets the password "secret" of the password-protected project "Secure"
    private static DesktopProjectAdvanced startWithPassword(Path workspace) throws Exception {
        Path metadata = Files.createDirectories(workspace.resolve("Secure").resolve(".dbeaver"));
        // These two settings make the project encrypted and protected by a project password.
        Files.writeString(metadata.resolve("project-settings.json"), "{\"secureProject\": true, \"useProjectPassword\": true}");
        DBeaverLauncher.start(null, workspace.toString(), false);
        DesktopProjectAdvanced project = project("Secure");
        // No check file exists yet, so isValidSecretKey is false and the first prompt asks for a
        // new password.
        assertFalse(project.isValidSecretKey(key("secret")), "no check value yet");
        // The new-password dialog needs the password twice, once per field.
        onDialog("Set project password", shell -> enter(shell, OK_ID, "secret", "secret"));
        assertTrue(isKey("secret", project.getLocalSecretKey()));
        return project;
    }

    private static boolean headlessKey(Path workspace, String passwords) throws Exception {
        try {
            if (passwords != null) {
                System.setProperty("dbeaver.project.password", passwords);
            }
            DBeaverLauncher.start(null, workspace.toString(), true);
            SecretKey key = project("Secure").getLocalSecretKey();
            // Any key found must be the one for "secret"; only whether a key is present decides
            // the result.
            assertTrue(key == null || isKey("secret", key));
            return key != null;
        } finally {
            // Cleared in finally so that a failing run does not pass the property on to the next
            // start.
            System.clearProperty("dbeaver.project.password");
        }
    }

    private static DesktopProjectAdvanced project(String name) {
        return (DesktopProjectAdvanced) DBWorkbench.getPlatform().getWorkspace().getProject(name);
    }

    private static SecretKey key(String password) {
        return DefaultValueEncryptor.makeSecretKeyFromPassword(password);
    }

    private static boolean isKey(String password, SecretKey key) {
        // Compares the raw key bytes with those of a key derived again from the password.
        return key != null && Arrays.equals(key(password).getEncoded(), key.getEncoded());
    }
}
