// Stand-in for the licensing library and licence server: it always refuses.
package com.renritor.lm.api;

import java.util.Date;

/**
 * A licence as the library reads it. The stand-in never has one, so nothing creates it.
 */
public abstract class LMLicense {
    public abstract String getLicenseId();

    public abstract LMLicenseType getLicenseType();

    public abstract String getOwnerFull() throws LMException;

    public abstract Date getLicenseIssueTime();

    public abstract Date getLicenseEndTime();

    public abstract Date getCalculatedLicenseEndTime();

    public abstract Date getSupportEndDate();

    public abstract boolean isValidFor(LMProduct product, LMProductRelease release, boolean checkExpiration);
}
