/*
 * Checks the password the provider falls back on when neither master-password environment variable
 * is set. It is built from the user.name property: "tester" gives "_TESTER_", and an empty name
 * gives a fixed default.
 */
package com.renritor.application.security;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import org.junit.jupiter.api.Test;

class AutomationPasswordProviderTest {

    @Test
    void defaultPasswordComesFromTheUserName() {
        // The environment cannot be set in-process: only the default is tested.
        assumeTrue(System.getenv("DBEAVER_MASTER_PASSWORD") == null && System.getenv("DBEAVER_MASTER_PASSWORD_PATH") == null);
        AutomationPasswordProvider provider = new AutomationPasswordProvider();
        String userName = System.getProperty("user.name");
        try {
            System.setProperty("user.name", "tester");
            assertEquals("_TESTER_", new String(provider.getPassword(null, 0).getPassword()));
            assertTrue(provider.isValid());
            // An empty user name takes the fixed fallback instead of an upper-cased, underscored
            // form.
            System.setProperty("user.name", "");
            assertEquals("dbeaver-console-password", new String(provider.getPassword(null, 0).getPassword()));
        } finally {
            System.setProperty("user.name", userName);
        }
    }
}
