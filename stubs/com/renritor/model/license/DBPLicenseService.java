// Stand-in for the licensing library and licence server: it always refuses.
package com.renritor.model.license;

import com.renritor.lm.api.LMException;
import com.renritor.lm.api.LMLicense;

public interface DBPLicenseService {
    LMLicense getActiveProductLicense(boolean refresh) throws LMException;

    LMLicense[] getAllProductLicenses() throws LMException;

    boolean invalidateActiveLicense(boolean refresh) throws LMException;
}
