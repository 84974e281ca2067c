package com.renritor.model.security.truststore;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.app.DBPApplication;
import org.jkiss.dbeaver.ui.app.standalone.DBeaverApplication;
import org.jkiss.dbeaver.utils.GeneralUtils;

/**
 * Points the JVM at a local trust store file ("truststore.jks") when there is one: first the one
 * in the workspace metadata folder, then one in the application's certificate folders. A trust
 * store already set (e.g. on the command line) is kept.
 */
public class LocalTrustStoreController {
    public static final LocalTrustStoreController INSTANCE = new LocalTrustStoreController();

    private static final Log log = Log.getLog(LocalTrustStoreController.class);

    public static final String TRUST_STORE_FILE = "truststore.jks";
    private static final String TRUST_STORE_PROPERTY = "javax.net.ssl.trustStore";

    public void initializeTrustStore(DBPApplication application) {
        if (application instanceof DBeaverApplication desktopApplication) {
            // The first folder holding the file wins, because useTrustStore does nothing once the
            // property is set.
            for (Path folder : desktopApplication.getCertificatesRootFolders()) {
                useTrustStore(folder.resolve(TRUST_STORE_FILE));
            }
        }
    }

    public void changeTrustStoreIfNeeded() {
        // Takes effect only while no trust store is set, so whichever of the two methods finds a
        // file first wins.
        useTrustStore(GeneralUtils.getMetadataFolder().resolve(TRUST_STORE_FILE));
    }

    private void useTrustStore(Path file) {
        // Only a regular file counts; a folder or a missing file leaves the property unset.
        if (System.getProperty(TRUST_STORE_PROPERTY) == null && Files.isRegularFile(file)) {
            System.setProperty(TRUST_STORE_PROPERTY, file.toString());
            log.info("Trust store " + file);
        }
    }
}
