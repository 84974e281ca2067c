package com.renritor.model.security;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renritor.application.DBeaverApplicationPro;

import java.io.StringReader;
import java.nio.file.Path;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ui.app.standalone.DBeaverLauncher;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PasswordPolicyTest {
    private static final String POLICY = "policy.master.password.policy";

    @AfterEach
    void clearPolicy() {
        System.clearProperty(POLICY);
    }

    @Test
    void eachRuleRefusesWithItsOwnMessage() throws DBException {
        DBPasswordValidator validator = DefaultPasswordValidator.fromJson(new StringReader(
            "{\"minLength\": 8, \"minDigits\": 2, \"minUppercase\": 1, \"minSpecial\": 1}"));
        assertRefused(validator, "Ab1-", "8 characters");
        assertRefused(validator, "Abcdefg-1", "2 digit");
        assertRefused(validator, "abcdefg-12", "1 uppercase");
        assertRefused(validator, "Abcdefg12", "1 special");
        validator.validate("Abcdef-12");

        DBPasswordValidator noRules = DefaultPasswordValidator.fromJson(new StringReader("{}"));
        noRules.validate("");
    }

    @Test
    void applicationReadsThePolicyOnceAndAcceptsAllWithoutAUsableOne(@TempDir Path workspace) throws Exception {
        DBeaverApplicationPro noPolicy = start(workspace);
        assertDoesNotThrow(() -> noPolicy.getPasswordValidator().validate("x"));

        System.setProperty(POLICY, "{\"minLength\": oops");
        DBeaverApplicationPro broken = start(workspace);
        assertDoesNotThrow(() -> broken.getPasswordValidator().validate("x"));
        System.setProperty(POLICY, "[8]");
        DBeaverApplicationPro notAnObject = start(workspace);
        assertDoesNotThrow(() -> notAnObject.getPasswordValidator().validate("x"));

        System.setProperty(POLICY, "{\"minLength\": 8}");
        DBeaverApplicationPro withPolicy = start(workspace);
        DBPasswordValidator validator = withPolicy.getPasswordValidator();
        assertRefused(validator, "x", "8 characters");
        assertDoesNotThrow(() -> validator.validate("12345678"));
        assertNotSame(noPolicy.getPasswordValidator(), validator);

        System.clearProperty(POLICY);
        assertSame(validator, withPolicy.getPasswordValidator(), "the validator is cached");
    }

    private static DBeaverApplicationPro start(Path workspace) throws Exception {
        return (DBeaverApplicationPro) DBeaverLauncher.start(null, workspace.toString(), true);
    }

    private static void assertRefused(DBPasswordValidator validator, String password, String rule) {
        DBException e = assertThrows(DBException.class, () -> validator.validate(password));
        assertTrue(e.getMessage().contains(rule), e.getMessage());
    }
}
