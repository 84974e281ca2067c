/*
 * Stores and reads secrets by id in the "dbeaver" node of the Eclipse default secure preferences,
 * looking the node up again on each call through getSecureNode. Storage and I/O failures are
 * logged, not thrown, so a failed read returns null just as a missing id does. A failed write
 * leaves the caller with no sign that it failed.
 */
package com.renritor.application.security;

import java.io.IOException;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.secret.DBSSecretController;

/**
 * Keeps secrets, encrypted, in the node "dbeaver" of the Eclipse default secure preferences, which
 * exist only when the Eclipse platform runs.
 */
public class SecurePreferencesSecretController implements DBSSecretController {
    public static final SecurePreferencesSecretController INSTANCE = new SecurePreferencesSecretController();

    private static final Log log = Log.getLog(SecurePreferencesSecretController.class);

    private static final String SECURE_NODE = "dbeaver";

    @Override
    public String getPrivateSecretValue(String secretId) {
        try {
            // A missing id gives the default null, the same result as the failure path below.
            return getSecureNode().get(secretId, null);
        } catch (StorageException e) {
            log.error("Error reading secret " + secretId, e);
            return null;
        }
    }

    @Override
    public void setPrivateSecretValue(String secretId, String secretValue) {
        ISecurePreferences node = getSecureNode();
        try {
            // The third argument true asks the secure storage to encrypt the value.
            node.put(secretId, secretValue, true);
            // put alone changes only the in-memory node; flush writes it to the persistent
            // storage.
            node.flush();
        } catch (StorageException | IOException e) {
            log.error("Error saving secret " + secretId, e);
        }
    }

    private static ISecurePreferences getSecureNode() {
        return SecurePreferencesFactory.getDefault().node(SECURE_NODE);
    }
}
