/*
 * Holds task variables in one static, insertion-ordered map shared by the process. Adding an
 * existing name overwrites its value, and setting replaces the whole map.
 */
package com.renritor.application.cli;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomVariables {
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
