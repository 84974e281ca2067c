package com.renritor.model.security;

public class PasswordProviderUtils {
    public static void disableLegacyLinuxExtension() {
    }

    public static void initializePasswordProviders() {
    }
}
