package com.renritor.ee.runtime.core;

public class DBeaverEnterprisePreferences {
    public static boolean useSecurePreferences() {
        return false;
    }
}
