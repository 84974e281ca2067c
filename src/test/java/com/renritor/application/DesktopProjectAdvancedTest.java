package com.renritor.application;

import static com.renritor.ui.security.DialogDriver.onDialog;
import static com.renritor.ui.security.DialogDriver.press;
import static com.renritor.ui.security.DialogDriver.type;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renritor.ee.runtime.core.DBeaverEnterprisePreferences;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.crypto.SecretKey;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.jkiss.dbeaver.model.impl.app.DefaultValueEncryptor;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.app.standalone.DBeaverLauncher;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DesktopProjectAdvancedTest {
    private static final String PASSWORDS = "dbeaver.project.password";

    @AfterEach
    void clearProperties() {
        System.clearProperty(PASSWORDS);
        System.clearProperty(DBeaverEnterprisePreferences.USE_SECURE_PREFERENCES);
    }

    @Test
    void settingsDecideSecurityAndSecretStorage(@TempDir Path workspace) throws Exception {
        settings(workspace, "Secure", "{\"secureProject\": true, \"useProjectPassword\": true}");
        settings(workspace, "Plain", "{}");
        DBeaverLauncher.start(null, workspace.toString(), true);
        DesktopProjectAdvanced secure = project("Secure");
        DesktopProjectAdvanced plain = project("Plain");
        assertTrue(secure.isEncryptedProject());
        assertTrue(secure.isPasswordProtected());
        assertFalse(plain.isEncryptedProject());
        assertFalse(plain.isProjectPasswordUsed());
        assertFalse(plain.isUseSecretStorage(), "secure preferences are off by default");

        System.setProperty(DBeaverEnterprisePreferences.USE_SECURE_PREFERENCES, "true");
        assertTrue(plain.isUseSecretStorage());
        assertFalse(secure.isUseSecretStorage(), "a project password keeps the credentials");
        assertArrayEquals(DefaultValueEncryptor.makeSecretKeyFromPassword("local-project-key").getEncoded(),
            plain.getLocalSecretKey().getEncoded(), "no project password: the host's local key");
    }

    @Test
    void desktopAsksForANewPasswordThenChecksIt(@TempDir Path workspace) throws Exception {
        settings(workspace, "Secure", "{\"useProjectPassword\": true}");
        DBeaverLauncher.start(null, workspace.toString(), false);
        DesktopProjectAdvanced project = project("Secure");
        assertFalse(project.isValidSecretKey(key("secret")), "no check value yet");

        onDialog("Set project password", shell -> enter(shell, "secret", "secret"));
        SecretKey key = project.getLocalSecretKey();
        assertArrayEquals(key("secret").getEncoded(), key.getEncoded());
        assertSame(key, project.getLocalSecretKey(), "the key is kept");
        assertTrue(project.isValidSecretKey(key("secret")));
        assertFalse(project.isValidSecretKey(key("other")));

        project.setProjectPassword(null);
        onDialog("Project password", shell -> enter(shell, "wrong"));
        assertNull(project.getLocalSecretKey());
        onDialog("Project password", shell -> press(shell, IDialogConstants.CANCEL_ID));
        assertNull(project.getLocalSecretKey());
        onDialog("Project password", shell -> enter(shell, "secret"));
        assertArrayEquals(key("secret").getEncoded(), project.getLocalSecretKey().getEncoded());

        project.setProjectPassword("given");
        assertArrayEquals(key("given").getEncoded(), project.getLocalSecretKey().getEncoded(), "set without a dialog");
    }

    @Test
    void headlessTakesThePasswordFromConfiguration(@TempDir Path workspace) throws Exception {
        settings(workspace, "Secure", "{\"useProjectPassword\": true}");
        DBeaverLauncher.start(null, workspace.toString(), false);
        onDialog("Set project password", shell -> enter(shell, "secret", "secret"));
        project("Secure").getLocalSecretKey();

        assertEquals(null, headlessKey(workspace, null), "no configuration");
        assertEquals("ok", headlessKey(workspace, "secret"));
        assertEquals("ok", headlessKey(workspace, "@Other:nope,@Secure:secret"), "other projects' entries are skipped");
        assertEquals(null, headlessKey(workspace, "@Secure:wrong"));
        assertEquals(null, headlessKey(workspace, "wrong,secret"), "the first matching entry decides");
        assertEquals(null, headlessKey(workspace, "@Other:secret"));
    }

    private static String headlessKey(Path workspace, String passwords) throws Exception {
        if (passwords != null) {
            System.setProperty(PASSWORDS, passwords);
        }
        DBeaverLauncher.start(null, workspace.toString(), true);
        SecretKey key = project("Secure").getLocalSecretKey();
        System.clearProperty(PASSWORDS);
        if (key == null) {
            return null;
        }
        assertArrayEquals(key("secret").getEncoded(), key.getEncoded());
        return "ok";
    }

    private static void settings(Path workspace, String project, String json) throws Exception {
        Path metadata = Files.createDirectories(workspace.resolve(project).resolve(".dbeaver"));
        Files.writeString(metadata.resolve("project-settings.json"), json);
    }

    private static DesktopProjectAdvanced project(String name) {
        return (DesktopProjectAdvanced) DBWorkbench.getPlatform().getWorkspace().getProject(name);
    }

    private static SecretKey key(String password) {
        return DefaultValueEncryptor.makeSecretKeyFromPassword(password);
    }

    private static void enter(org.eclipse.swt.widgets.Shell shell, String... values) {
        type(shell, values);
        press(shell, IDialogConstants.OK_ID);
    }
}
