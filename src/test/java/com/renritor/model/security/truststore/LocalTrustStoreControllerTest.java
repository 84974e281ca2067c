/*
 * Checks that starting the application sets javax.net.ssl.trustStore to a truststore.jks it finds.
 * With no file the property stays unset, a file in a secure folder beside the workspace is used,
 * and a file in the workspace's .metadata folder takes precedence over it.
 */
package com.renritor.model.security.truststore;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jkiss.dbeaver.ui.app.standalone.DBeaverLauncher;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LocalTrustStoreControllerTest {
    private static final String TRUST_STORE = "javax.net.ssl.trustStore";

    /**
     * The property is global to the JVM, so it is cleared after each test.
     */
    @AfterEach
    void clearTrustStore() {
        System.clearProperty(TRUST_STORE);
    }

    @Test
    void startUsesTheLocalTrustStoreWhenThereIsOne(@TempDir Path root) throws Exception {
        Path workspace = Files.createDirectories(root.resolve("workspace"));
        assertNull(startAndGetTrustStore(workspace), "no trust store file");
        Path certificates = Files.createFile(Files.createDirectories(root.resolve("secure")).resolve("truststore.jks"));
        assertEquals(certificates.toString(), startAndGetTrustStore(workspace), "the certificate folder's");
        Path metadata = Files.createFile(Files.createDirectories(workspace.resolve(".metadata")).resolve("truststore.jks"));
        assertEquals(metadata.toString(), startAndGetTrustStore(workspace), "the workspace's comes first");
    }

    private static String startAndGetTrustStore(Path workspace) throws Exception {
        // The property is cleared before each start so that a value from the previous start cannot
        // pass for the new one.
        System.clearProperty(TRUST_STORE);
        DBeaverLauncher.start(null, workspace.toString(), true);
        return System.getProperty(TRUST_STORE);
    }
}
