// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.utils;

/**
 * A variable is a system property or, failing that, an environment variable of that name.
 */
public class SystemVariablesResolver {
    public static final SystemVariablesResolver INSTANCE = new SystemVariablesResolver();

    public String get(String name) {
        String value = System.getProperty(name);
        return value != null ? value : System.getenv(name);
    }
}
