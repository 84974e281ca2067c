/*
 * Builds password validators from JSON policies and checks that each rule refuses with a message
 * naming its limit. It also checks that the application reads the policy system property once, on
 * the first getPasswordValidator call, and caches the validator. When the property is missing or
 * is not valid JSON, any password is accepted.
 */
package com.renritor.model.security;

import static org.junit.jupiter.api.Assertions.*;

import com.renritor.application.DBeaverApplicationPro;

import java.io.StringReader;
import java.nio.file.Path;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ui.app.standalone.DBeaverLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PasswordPolicyTest {
    private static final String POLICY = "policy.master.password.policy";

    @Test
    void eachRuleRefusesWithItsOwnMessage() throws DBException {
        DBPasswordValidator validator = DefaultPasswordValidator.fromJson(new StringReader(
            "{\"minLength\": 8, \"minDigits\": 2, \"minUppercase\": 1, \"minSpecial\": 1}"));
        assertRefused(validator, "Ab1-", "8 characters");
        // "Abcdefg-1" is long enough and has an uppercase letter and a special character, but it
        // has one digit against a minimum of two; each case here breaks a single rule in the same
        // way.
        assertRefused(validator, "Abcdefg-1", "2 digit");
        assertRefused(validator, "abcdefg-12", "1 uppercase");
        assertRefused(validator, "Abcdefg12", "1 special");
        validator.validate("Abcdef-12");
        // An empty policy sets no limits, so even an empty password passes.
        DefaultPasswordValidator.fromJson(new StringReader("{}")).validate("");
    }

    @Test
    void applicationReadsThePolicyOnceAndAcceptsAllWithoutAUsableOne(@TempDir Path workspace) throws Exception {
        assertDoesNotThrow(() -> start(workspace, null).getPasswordValidator().validate("x"));
        assertDoesNotThrow(() -> start(workspace, "{\"minLength\": oops").getPasswordValidator().validate("x"));

        DBeaverApplicationPro application = start(workspace, "{\"minLength\": 8}");
        DBPasswordValidator validator = application.getPasswordValidator();
        assertRefused(validator, "x", "8 characters");
        validator.validate("12345678");
        assertSame(validator, application.getPasswordValidator(), "the validator is cached");
    }

    private static DBeaverApplicationPro start(Path workspace, String policy) throws Exception {
        if (policy != null) {
            System.setProperty(POLICY, policy);
        }
        DBeaverApplicationPro application = (DBeaverApplicationPro) DBeaverLauncher.start(null, workspace.toString(), true);
        // The validator is built here, while the property is still set; clearing the property
        // afterwards keeps it from leaking into other tests.
        application.getPasswordValidator();
        System.clearProperty(POLICY);
        return application;
    }

    private static void assertRefused(DBPasswordValidator validator, String password, String rule) {
        DBException e = assertThrows(DBException.class, () -> validator.validate(password));
        assertTrue(e.getMessage().contains(rule), e.getMessage());
    }
}
