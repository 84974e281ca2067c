package com.renritor.model.security.truststore;

import org.jkiss.dbeaver.model.app.DBPApplication;

public class LocalTrustStoreController {
    public static final LocalTrustStoreController INSTANCE = new LocalTrustStoreController();

    public void initializeTrustStore(DBPApplication application) {
    }

    public void changeTrustStoreIfNeeded() {
    }
}
