package com.renritor.model.security;

import com.renritor.application.DesktopProjectAdvanced;
import com.renritor.ui.security.EnterPasswordDialog;
import com.renritor.ui.security.NewPasswordDialog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.impl.app.DefaultValueEncryptor;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.utils.CommonUtils;

/**
 * A password-protected project keeps a check value of its key in its metadata folder: the
 * HMAC-SHA256 of a fixed text made with the key, Base64-encoded. A key is valid when it gives the
 * same value.
 */
public class AdvancedSecurityUtils {
    private static final Log log = Log.getLog(AdvancedSecurityUtils.class);

    private static final String CHECK_FILE = "project-password.check";
    /**
     * Changing this text or the file name makes every existing check value fail, so every stored
     * project password would be refused.
     */
    private static final byte[] CHECK_TEXT = "project-password-check".getBytes(StandardCharsets.UTF_8);

    /**
     * Asks for the project password on the UI thread: a new one (set twice) while the project has
     * no check value yet, which then is written; else the existing one. Cancel, an empty password
     * or a wrong one gives null.
     */
    public static SecretKey acquireSecretKey(DesktopProjectAdvanced project) {
        Path checkFile = getCheckFile(project);
        // The check file sets the mode: when it is absent, the password is set rather than
        // checked.
        boolean newPassword = !Files.exists(checkFile);
        // One-element array because the lambda cannot assign a local; syncExec waits for the
        // dialog to close, so the value is there when read.
        String[] password = new String[1];
        UIUtils.syncExec(() -> password[0] = newPassword
            ? NewPasswordDialog.getNewPassword(UIUtils.getActiveWorkbenchShell(), "Set project password",
                "Set the password of project " + project.getName(), null, null)
            : EnterPasswordDialog.askPassword(UIUtils.getActiveWorkbenchShell(), "Project password",
                "Enter the password of project " + project.getName(), null, false));
        // Cancel gives null and an empty entry gives ""; both end here without a key.
        if (CommonUtils.isEmpty(password[0])) {
            return null;
        }
        SecretKey key = DefaultValueEncryptor.makeSecretKeyFromPassword(password[0]);
        if (!newPassword) {
            // A wrong password gives null, so a key that fails the check is never returned.
            return isValidSecretKey(project, key) ? key : null;
        }
        try {
            Files.createDirectories(checkFile.getParent());
            Files.writeString(checkFile, makeCheckValue(key));
        } catch (IOException e) {
            // The key still serves this session; it cannot be checked in a later one.
            log.error("Error saving the project password check value", e);
        }
        return key;
    }

    /**
     * False when the project has no check value.
     */
    public static boolean isValidSecretKey(DesktopProjectAdvanced project, SecretKey key) {
        Path checkFile = getCheckFile(project);
        if (!Files.exists(checkFile)) {
            return false;
        }
        try {
            // trim drops a trailing newline or spaces added around the value; Base64 output has no
            // whitespace of its own, so a valid value is unchanged.
            byte[] expected = Files.readString(checkFile).trim().getBytes(StandardCharsets.UTF_8);
            // MessageDigest.isEqual takes the same time wherever the bytes first differ; arrays of
            // different length give false.
            return MessageDigest.isEqual(expected, makeCheckValue(key).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            log.error("Error reading the project password check value", e);
            return false;
        }
    }

    /**
     * The product's public key is hidden product information, which this build cannot read.
     */
    public static PublicKey getPublicKey(String algorithm, long[] keyData, int keyLength) {
        throw new UnsupportedOperationException("The product's public key is not available in this build");
    }

    private static Path getCheckFile(DesktopProjectAdvanced project) {
        return project.getMetadataFolder().resolve(CHECK_FILE);
    }

    private static String makeCheckValue(SecretKey key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // The check value depends only on the key's encoded bytes.
            mac.init(new SecretKeySpec(key.getEncoded(), "HmacSHA256"));
            // HMAC-SHA256 gives 32 bytes, which Base64 turns into 44 characters with padding.
            return Base64.getEncoder().encodeToString(mac.doFinal(CHECK_TEXT));
        } catch (GeneralSecurityException e) {
            // Every Java platform must provide HmacSHA256, so a failure here comes from init
            // rejecting the key.
            throw new IllegalStateException("Cannot make the project password check value", e);
        }
    }
}
