// Stand-in for the licensing library and licence server: it always refuses.
package com.renritor.lm.api;

import java.nio.file.Path;

import org.jkiss.dbeaver.Log;

/**
 * Takes note of the licence files it is given; it reads none of them.
 */
public class LMLicenseManager {
    private static final Log log = Log.getLog(LMLicenseManager.class);

    public static void addLicenseSearchPath(Path path) {
        log.info("Licence file search path " + path);
    }

    public static void setLicenseCustomPath(String path) {
        log.info("Licence custom path " + path);
    }

    public void clearLicensesCache() {
    }
}
