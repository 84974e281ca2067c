/*
 * A password provider for Equinox secure storage that takes the master password from the
 * environment, so no prompt is needed. getPassword first reads the DBEAVER_MASTER_PASSWORD
 * variable, then the file named by DBEAVER_MASTER_PASSWORD_PATH. If both are empty it falls back
 * to a value built from the user name, or to a fixed default. isValid runs the same lookup.
 */
package com.renritor.application.security;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.crypto.spec.PBEKeySpec;

import org.eclipse.equinox.internal.security.storage.provider.IValidatingPasswordProvider;
import org.eclipse.equinox.security.storage.provider.IPreferencesContainer;
import org.eclipse.equinox.security.storage.provider.PasswordProvider;
import org.jkiss.dbeaver.Log;
import org.jkiss.utils.CommonUtils;

public class AutomationPasswordProvider extends PasswordProvider implements IValidatingPasswordProvider {

    private static final Log log = Log.getLog(AutomationPasswordProvider.class);

    public static final String ID = AutomationPasswordProvider.class.getSimpleName();

    private static final String ENV_VAR_PASSWORD = "DBEAVER_MASTER_PASSWORD";
    private static final String ENV_VAR_PASSWORD_PATH = ENV_VAR_PASSWORD + "_PATH";
    private static final String DEFAULT_PASSWORD_VALUE = "dbeaver-console-password";

    @Override
    public PBEKeySpec getPassword(IPreferencesContainer container, int passwordType) {
        String password = System.getenv(ENV_VAR_PASSWORD);

        if (CommonUtils.isEmpty(password)) {
            String passwordPath = System.getenv(ENV_VAR_PASSWORD_PATH);
            if (!CommonUtils.isEmpty(passwordPath)) {
                try {
                    // The whole file content becomes the password exactly as read, with no
                    // trimming of a trailing newline. A read failure is only logged at debug
                    // level, and the fallbacks below apply.
                    password = Files.readString(Path.of(passwordPath));
                } catch (Exception e) {
                    log.debug(e);
                }
            }
        }

        if (CommonUtils.isEmpty(password)) {
            // Generate default one
            String userName = System.getProperty("user.name");
            if (CommonUtils.isEmpty(userName)) {
                password = DEFAULT_PASSWORD_VALUE;
            } else {
                // For example, the user name admin gives _ADMIN_; an empty or missing user.name
                // property gives the fixed default value instead.
                password = "_" + userName.toUpperCase() + "_";
            }
        }
        return new PBEKeySpec(password.toCharArray());
    }

    @Override
    public boolean isValid() {
        PBEKeySpec password = this.getPassword(null, 0);

        if (password == null) {
            log.debug("Automation password provider is disabled. Set variable " + ENV_VAR_PASSWORD + " or " + ENV_VAR_PASSWORD_PATH + " to enable it");
        }

        return password != null;
    }
}
