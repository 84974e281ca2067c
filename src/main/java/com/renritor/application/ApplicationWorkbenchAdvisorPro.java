/*
 * Adjusts workbench startup on top of the standalone advisor. It removes the default password
 * provider from the secure storage extension point, adds the security category to the excluded
 * preference pages, and creates windows through the Pro window advisor. Removing a provider needs
 * the extension registry's master token, which is read reflectively from the registry object.
 */
package com.renritor.application;

import java.util.function.Predicate;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.internal.security.ui.storage.DefaultPasswordProvider;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.app.DBPApplication;
import org.jkiss.dbeaver.ui.app.standalone.ApplicationWorkbenchAdvisor;
import org.jkiss.utils.ArrayUtils;
import org.jkiss.utils.BeanUtils;

public class ApplicationWorkbenchAdvisorPro extends ApplicationWorkbenchAdvisor {

    private static final Log log = Log.getLog(ApplicationWorkbenchAdvisorPro.class);
    private static final String SECURE_STORAGE_EP = "org.eclipse.equinox.security.secureStorage";

    private static final String DEFAULT_PASSWORD_PROVIDER_CLASS = DefaultPasswordProvider.class.getName();

    /**
     * Path-style page id for the security category nested under the Workbench preference page.
     */
    private static final String[] EXCLUDE_PREF_PAGES = {
        "org.eclipse.ui.preferencePages.Workbench/org.eclipse.equinox.security.ui.category"
    };

    public ApplicationWorkbenchAdvisorPro(DBPApplication application) {
        super(application);
    }

    @Override
    public void preStartup() {
        super.preStartup();
        // Runs after the base pre-startup. It removes the Equinox default password provider and
        // keeps every other secure storage provider.
        filterSecurityStorage(clazz -> !clazz.equals(DEFAULT_PASSWORD_PROVIDER_CLASS));
    }

    @Override
    public void postStartup() {
        super.postStartup();
    }

    @Override
    protected String[] getExcludedPreferencePageIds() {
        // Keeps every page id the base class excludes and appends this list after them.
        return ArrayUtils.concatArrays(super.getExcludedPreferencePageIds(), EXCLUDE_PREF_PAGES);
    }

    public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
        return new ApplicationWorkbenchWindowAdvisorPro(this, configurer);
    }

    /**
     * Visits each contribution to the secure storage extension point and removes the whole
     * declaring extension of each one whose "class" attribute fails the predicate. A null token or
     * any thrown error only skips that removal (logging the error in the second case), so startup
     * continues with the provider still registered.
     */
    private void filterSecurityStorage(Predicate<String> predicate) {
        IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
        for (IConfigurationElement provider : extensionRegistry.getConfigurationElementsFor(SECURE_STORAGE_EP)) {
            String clazz = provider.getAttribute("class");
            if (!predicate.test(clazz)) {
                try {
                    // The registry only removes an extension when handed its master token, which
                    // it keeps in a private field.
                    Object token = BeanUtils.getFieldValue(extensionRegistry, "masterToken");
                    if (token != null) {
                        extensionRegistry.removeExtension(provider.getDeclaringExtension(), token);
                    }
                } catch (Throwable e) {
                    log.error("Can't remove password provider " + clazz, e);
                }
            }
        }
    }
}
