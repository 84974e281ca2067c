/*
 * Desktop project that adds an optional per-project password. When the project property
 * useProjectPassword is set, getLocalSecretKey derives and caches a key: in headless mode it comes
 * from the dbeaver.project.password variable, otherwise it is acquired interactively through
 * AdvancedSecurityUtils. Without that property the project defers to the base project key. The
 * same property also turns off secret storage. The project supplies its own data source registry
 * and a task manager that keeps its stats under the workspace metadata folder.
 */
package com.renritor.application;

import com.renritor.ee.runtime.core.DBeaverEnterprisePreferences;
import com.renritor.model.DBPProjectAdvanced;
import com.renritor.model.security.AdvancedSecurityUtils;

import javax.crypto.SecretKey;

import org.eclipse.core.resources.IProject;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;
import org.jkiss.dbeaver.model.auth.SMSessionContext;
import org.jkiss.dbeaver.model.impl.app.BaseWorkspaceImpl;
import org.jkiss.dbeaver.model.impl.app.DefaultValueEncryptor;
import org.jkiss.dbeaver.model.rcp.DesktopProjectImpl;
import org.jkiss.dbeaver.model.task.DBTTaskManager;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.utils.SystemVariablesResolver;
import org.jkiss.utils.CommonUtils;

public class DesktopProjectAdvanced extends DesktopProjectImpl implements DBPProjectAdvanced {
    private static final Log log = Log.getLog(DesktopProjectAdvanced.class);

    /**
     * Cached project password key; it is null until first acquired or after setProjectPassword
     * receives an empty value, so the next getLocalSecretKey call acquires it again.
     */
    private SecretKey projectPassword;

    public DesktopProjectAdvanced(BaseWorkspaceImpl workspace, IProject project, SMSessionContext sessionContext) {
        super(workspace, project, sessionContext);
    }

    @Override
    protected DBPDataSourceRegistry createDataSourceRegistry() {
        return new DesktopDataSourceRegistryAdvanced(this);
    }

    @Override
    public boolean isUseSecretStorage() {
        // Secret storage is used only when no project password is in effect and the secure
        // preferences option is on.
        return !isProjectPasswordUsed() && DBeaverEnterprisePreferences.useSecurePreferences();
    }

    @Override
    public boolean isEncryptedProject() {
        return CommonUtils.toBoolean(getProjectProperty("secureProject"));
    }

    @Override
    public boolean isPasswordProtected() {
        return isProjectPasswordUsed();
    }

    @Override
    public SecretKey getLocalSecretKey() {
        if (isProjectPasswordUsed()) {
            // Acquisition happens once and the result is cached; if it yields null, the field
            // stays null and the next call tries again.
            if (projectPassword == null) {
                // Headless runs have no dialog to ask with, so the key must come from
                // configuration.
                if (DBWorkbench.getPlatform().getApplication().isHeadlessMode()) {
                    projectPassword = acquireSecretKeyFromConfiguration();
                } else {
                    projectPassword = AdvancedSecurityUtils.acquireSecretKey(this);
                }
            }
            return projectPassword;
        }
        return super.getLocalSecretKey();
    }

    @Override
    public boolean isValidSecretKey(SecretKey key) {
        return AdvancedSecurityUtils.isValidSecretKey(this, key);
    }

    @Override
    public boolean isProjectPasswordUsed() {
        // A missing useProjectPassword property counts as false.
        return CommonUtils.getBoolean(getProjectProperty("useProjectPassword"), false);
    }

    private SecretKey acquireSecretKeyFromConfiguration() {
        // The variable may hold several comma-separated entries, possibly for different projects.
        String passwords = SystemVariablesResolver.INSTANCE.get("dbeaver.project.password");
        if (passwords == null) {
            return null;
        }

        // Entries are either "password" or "@projectName:password"
        for (String entry : passwords.split(",")) {
            String projectName;
            String projectPassword;
            // An entry is project-scoped only when it starts with @ and has a colon: "@p:a:b"
            // gives project "p" and password "a:b" because the split is at the first colon, while
            // "pw" or "@nocolon" is used whole as a password for any project.
            if (entry.startsWith("@") && entry.indexOf(':') > 0) {
                final int div = entry.indexOf(':');
                projectName = entry.substring(1, div);
                projectPassword = entry.substring(div + 1);
            } else {
                projectName = null;
                projectPassword = entry;
            }

            // Scoped entries for other projects are skipped, and unscoped entries are tried for
            // every project.
            if (projectName != null && !projectName.equals(getName())) {
                continue;
            }

            // The first entry whose derived key passes isValidSecretKey wins; if none passes, null
            // is returned and getLocalSecretKey returns null.
            SecretKey key = DefaultValueEncryptor.makeSecretKeyFromPassword(projectPassword);
            if (isValidSecretKey(key)) {
                return key;
            }
        }
        return null;
    }

    public void setProjectPassword(String password) {
        // A null or empty password clears the cached key instead of deriving one.
        projectPassword = CommonUtils.isEmpty(password) ? null : DefaultValueEncryptor.makeSecretKeyFromPassword(password);
    }

    @Override
    protected DBTTaskManager createTaskManager() {
        // Task statistics are kept in a "task-stats" folder resolved inside the workspace metadata
        // folder.
        return new TaskManagerImplPro(this, getWorkspace().getMetadataFolder().resolve("task-stats"));
    }

}
