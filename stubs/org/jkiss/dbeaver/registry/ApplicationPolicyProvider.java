// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.registry;

/**
 * The application policies, set as system properties named by the policy.
 */
public class ApplicationPolicyProvider {
    private static final ApplicationPolicyProvider INSTANCE = new ApplicationPolicyProvider();

    public static ApplicationPolicyProvider getInstance() {
        return INSTANCE;
    }

    public Object getPolicyValue(String policyName) {
        return System.getProperty(policyName);
    }

    public boolean isPolicyEnabled(String policyName) {
        return Boolean.parseBoolean(System.getProperty(policyName));
    }
}
