/*
 * Keeps one process-wide, insertion-ordered map of name/value parameters behind static methods
 * that add entries, read the whole map or replace it.
 */
package com.renritor.ee.application.cli;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Custom parameters container
 */
public class CustomVariables {
    /**
     * Static and shared by every caller; getCustomParameters hands back this same map object.
     */
    private static Map<String, String> customParameters = new LinkedHashMap<>();

    public static Map<String, String> getCustomParameters() {
        return customParameters;
    }

    public static void setCustomParameters(Map<String, String> customParameters) {
        CustomVariables.customParameters = customParameters;
    }

    public static void addCustomParameters(String name, String value) {
        customParameters.put(name, value);
    }
}
