/*
 * Keys for the master password policy settings.
 */
package com.renritor.application.security;

public interface SecurityPolicyConstants {
    String POLICY_DISABLE_MASTER_PASSWORD = "policy.master.password.disable";
    String POLICY_MASTER_PASSWORD_POLICY = "policy.master.password.policy";
}
