// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.model.impl.app;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.jar.Manifest;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

/**
 * Reads the application from the extension point "org.jkiss.dbeaver.application".
 */
public class ApplicationRegistry {
    private static ApplicationRegistry instance;
    private final ApplicationDescriptor application;

    private ApplicationRegistry() {
        IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor("org.jkiss.dbeaver.application");
        if (elements.length == 0) {
            throw new IllegalStateException("No application is registered");
        }
        IConfigurationElement element = elements[0];
        String umbrella = element.getAttribute("umbrellaProductIds");
        String features = element.getAttribute("productFeatures");
        application = new ApplicationDescriptor(
            element.getAttribute("id"),
            element.getAttribute("name"),
            element.getAttribute("licenseProductId"),
            umbrella == null ? null : umbrella.split(","),
            features == null ? new HashSet<>() : new HashSet<>(Arrays.asList(features.split(","))),
            bundleView(element.getContributor().getName()));
    }

    public static synchronized ApplicationRegistry getInstance() {
        if (instance == null) {
            instance = new ApplicationRegistry();
        }
        return instance;
    }

    public ApplicationDescriptor getApplication() {
        return application;
    }

    /**
     * The contributing bundle, seen through its resources on the class path and the version in
     * its manifest.
     */
    private static Bundle bundleView(String symbolicName) {
        ClassLoader loader = ApplicationRegistry.class.getClassLoader();
        // This stub's bundle is a proxy that answers only six Bundle methods and throws
        // UnsupportedOperationException on any other, such as getState or getBundleContext. An
        // OSGi framework's Bundle implements the whole interface.
        return (Bundle) Proxy.newProxyInstance(loader, new Class<?>[]{Bundle.class}, (proxy, method, args) -> switch (method.getName()) {
            case "getSymbolicName" -> symbolicName;
            case "getResource" -> loader.getResource((String) args[0]);
            case "getVersion" -> readVersion(loader, symbolicName);
            case "hashCode" -> symbolicName.hashCode();
            case "equals" -> proxy == args[0];
            case "toString" -> symbolicName;
            default -> throw new UnsupportedOperationException(method.getName());
        });
    }

    private static Version readVersion(ClassLoader loader, String symbolicName) throws IOException {
        for (URL url : Collections.list(loader.getResources("META-INF/MANIFEST.MF"))) {
            try (InputStream is = url.openStream()) {
                var attributes = new Manifest(is).getMainAttributes();
                String name = attributes.getValue("Bundle-SymbolicName");
                if (name != null && name.split(";")[0].trim().equals(symbolicName)) {
                    return Version.parseVersion(attributes.getValue("Bundle-Version"));
                }
            }
        }
        // When no manifest on the class path names the bundle, this stub gives an empty version. A
        // bundle installed in OSGi always reports the version it was installed with.
        return Version.emptyVersion;
    }
}
