// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.runtime;

import org.jkiss.dbeaver.model.app.DBPPlatform;
import org.jkiss.dbeaver.runtime.ui.DBPPlatformUI;

/**
 * The running platform and its UI, set by the host when it starts. The stand-in registers no
 * services.
 */
public class DBWorkbench {
    private static DBPPlatform platform;
    private static DBPPlatformUI platformUI;

    public static DBPPlatform getPlatform() {
        return platform;
    }

    public static DBPPlatformUI getPlatformUI() {
        return platformUI;
    }

    public static void setPlatform(DBPPlatform platform, DBPPlatformUI platformUI) {
        DBWorkbench.platform = platform;
        DBWorkbench.platformUI = platformUI;
    }

    /**
     * Always null here; DBeaver returns the registered service.
     */
    public static <T> T getService(Class<T> serviceType) {
        return null;
    }

    public static <T> T findService(Class<T> serviceType) {
        return null;
    }
}
