package com.renritor.ee.runtime.core;

public class DBeaverEnterprisePreferences {
    /**
     * System property that makes projects without a password keep their credentials in the
     * Eclipse secure preferences.
     */
    public static final String USE_SECURE_PREFERENCES = "secure.preferences.use";

    public static boolean useSecurePreferences() {
        // True only when the property equals "true", ignoring case; a missing property or any
        // other value gives false.
        return Boolean.getBoolean(USE_SECURE_PREFERENCES);
    }
}
