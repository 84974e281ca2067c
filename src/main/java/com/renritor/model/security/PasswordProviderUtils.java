package com.renritor.model.security;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.equinox.internal.security.storage.friends.IStorageConstants;
import org.eclipse.equinox.internal.security.storage.friends.InternalExchangeUtils;

/**
 * Start-up settings of the secure storage password providers.
 */
public class PasswordProviderUtils {
    private static final String SECURITY_NODE = "org.eclipse.equinox.security";
    private static final String LEGACY_LINUX_MODULE = "org.eclipse.equinox.security.linuxkeystoreintegration";

    /**
     * On Linux, makes the legacy keyring module a default entry of the providers Eclipse disables
     * (the preference Eclipse reads), so it is never picked. A configured value wins over the
     * default. Preferences exist only when the Eclipse platform runs; otherwise nothing is done.
     */
    public static void disableLegacyLinuxExtension() {
        if (!Platform.isRunning() || !Platform.OS_LINUX.equals(Platform.getOS())) {
            return;
        }
        // The default scope is not saved, so this holds for the running session only and is
        // applied again at every start.
        IEclipsePreferences node = DefaultScope.INSTANCE.getNode(SECURITY_NODE);
        if (node.get(IStorageConstants.DISABLED_PROVIDERS_KEY, null) == null) {
            node.put(IStorageConstants.DISABLED_PROVIDERS_KEY, LEGACY_LINUX_MODULE);
        }
    }

    /**
     * Drops what the secure storage cached about its password providers, so it looks them up
     * again now that the application (licence, policies, deployment) is set up.
     */
    public static void initializePasswordProviders() {
        // Calls an internal Equinox API, which can change between platform releases.
        InternalExchangeUtils.passwordProvidersReset();
    }
}
