// Stand-in for the licensing library and licence server: it always refuses.
package com.renritor.model.license.app;

import com.renritor.model.license.DBPLicenseService;

import org.jkiss.dbeaver.runtime.DBWorkbench;

public class LMAppUtils {
    public static DBPLicenseService getLicenseService() {
        try {
            return DBWorkbench.getPlatform().getApplication() instanceof DBPApplicationLicensed application ? application.getLicenseService() : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean hasLicense() {
        try {
            DBPLicenseService service = getLicenseService();
            return service != null && service.getActiveProductLicense(false) != null;
        } catch (Exception e) {
            return false;
        }
    }
}
