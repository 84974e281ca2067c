/*
 * Runs a signature check on its bundle when the OSGi framework starts it, and does nothing on
 * stop.
 */
package com.renritor.application.internal;

import com.renritor.model.license.validate.BundleCertUtils;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The bundle class to control the plug-in life cycle
 */
public class AdvancedAppActivator implements BundleActivator {

    @Override
    public void start(BundleContext context) throws Exception {
        // Any exception thrown by the check propagates out of start, and the OSGi framework then
        // treats the bundle start as failed.
        BundleCertUtils.verifySignedBundle(context);
    }

    @Override
    public void stop(BundleContext context) {
    }

}
