package com.renritor.application.security;

import org.jkiss.dbeaver.model.secret.DBSSecretController;

public class SecurePreferencesSecretController implements DBSSecretController {
    public static final SecurePreferencesSecretController INSTANCE = new SecurePreferencesSecretController();

    @Override
    public String getPrivateSecretValue(String secretId) {
        return null;
    }

    @Override
    public void setPrivateSecretValue(String secretId, String secretValue) {
    }
}
