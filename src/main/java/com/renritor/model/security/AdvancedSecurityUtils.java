package com.renritor.model.security;

import com.renritor.application.DesktopProjectAdvanced;

import java.security.PublicKey;

import javax.crypto.SecretKey;

public class AdvancedSecurityUtils {
    public static SecretKey acquireSecretKey(DesktopProjectAdvanced project) {
        return null;
    }

    public static boolean isValidSecretKey(DesktopProjectAdvanced project, SecretKey key) {
        return false;
    }

    public static PublicKey getPublicKey(String algorithm, long[] keyData, int keyLength) {
        throw new UnsupportedOperationException("TODO");
    }
}
