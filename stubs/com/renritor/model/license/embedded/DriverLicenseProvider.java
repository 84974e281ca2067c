// Stand-in for the licensing library and licence server: it always refuses.
package com.renritor.model.license.embedded;

/**
 * Licenses no driver.
 */
public class DriverLicenseProvider {
}
