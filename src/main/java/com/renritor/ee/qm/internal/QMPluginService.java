/*
 * Caches the application's query manager service on first success. It returns null while the
 * application is not a DBPApplicationExtended.
 */
package com.renritor.ee.qm.internal;

import com.renritor.model.DBPApplicationExtended;
import com.renritor.model.qm.QMService;

import org.jkiss.dbeaver.runtime.DBWorkbench;

/**
 * The query manager service of the running application, created once.
 */
public class QMPluginService {
    private static QMService qmService;

    public static synchronized QMService getQmService() {
        // While no extended application is found, the field stays null and each call checks again.
        if (qmService == null && DBWorkbench.getPlatform().getApplication() instanceof DBPApplicationExtended application) {
            qmService = application.getQueryManagerService();
        }
        return qmService;
    }
}
