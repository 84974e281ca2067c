// Stand-in for the licensing library and licence server: it always refuses.
package com.renritor.model.license.embedded;

import com.renritor.lm.api.LMException;
import com.renritor.lm.api.LMLicense;
import com.renritor.lm.api.LMLicenseManager;
import com.renritor.model.license.DBPLicenseService;

/**
 * Always refuses: there is no active licence and no licence at all.
 */
public class LicenseServiceEmbedded implements DBPLicenseService {
    private final LMLicenseManager licenseManager = new LMLicenseManager();

    @Override
    public LMLicense getActiveProductLicense(boolean refresh) throws LMException {
        return null;
    }

    @Override
    public LMLicense[] getAllProductLicenses() throws LMException {
        return new LMLicense[0];
    }

    @Override
    public boolean invalidateActiveLicense(boolean refresh) throws LMException {
        return false;
    }

    public LMLicenseManager getLicenseManager() throws LMException {
        return licenseManager;
    }
}
