// Stand-in for the licensing library and licence server: it always refuses.
package com.renritor.model.license.validate;

import org.osgi.framework.BundleContext;

/**
 * Refuses every bundle that is not signed by the product's maker, which is every bundle built
 * here.
 */
public class BundleCertUtils {
    public static void verifySignedBundle(BundleContext context) {
        throw new SecurityException("Bundle " + context.getBundle().getSymbolicName() + " is not signed by the product's maker");
    }
}
