// Stand-in for the licensing library and licence server: it always refuses.
package com.renritor.ui.license;

import com.renritor.lm.api.LMLicense;

import org.eclipse.swt.widgets.Shell;

/**
 * Finds no licence.
 */
public class LicenseManagerUIUtils {
    public static LMLicense checkLicense() {
        return null;
    }

    public static LMLicense checkLicense(Shell shell) {
        return null;
    }
}
