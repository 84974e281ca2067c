// Stand-in for the licensing library and licence server: it always refuses.
package com.renritor.model.license.app;

import com.renritor.lm.api.LMException;
import com.renritor.lm.api.LMProduct;
import com.renritor.model.deploy.DBPIntegratedDeployment;
import com.renritor.model.license.DBPLicenseService;

import org.jkiss.dbeaver.model.impl.app.ApplicationDescriptor;
import org.jkiss.dbeaver.model.impl.app.ApplicationRegistry;
import org.jkiss.dbeaver.runtime.DBWorkbench;

public interface DBPApplicationLicensed {
    static DBPApplicationLicensed getLicensedApplication() {
        return (DBPApplicationLicensed) DBWorkbench.getPlatform().getApplication();
    }

    DBPLicenseService getLicenseService() throws LMException;

    default LMProduct getLicenseProduct() {
        ApplicationDescriptor application = ApplicationRegistry.getInstance().getApplication();
        return new LMProduct(application.getLicenseProductId(), application.getName());
    }

    default DBPIntegratedDeployment getIntegratedDeployment() {
        return null;
    }
}
