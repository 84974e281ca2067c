// Stand-in for the marketplace deployment (billing) service: it finds no deployment.
package com.renritor.model.deploy;

import com.renritor.model.license.app.DBPApplicationLicensed;

public class AppDeployUtils {
    public static DBPIntegratedDeployment initializeApplicationDeployment() {
        return null;
    }

    public static String getApplicationInfoDetails(DBPApplicationLicensed application) {
        return application.getIntegratedDeployment() == null ? "no integrated deployment" : application.getIntegratedDeployment().getProductDisplayName();
    }
}
