package com.renritor.model.security;

import org.jkiss.dbeaver.DBException;

/**
 * NewPasswordDialog shows the exception message to the user, so it has to name the broken rule.
 */
public interface DBPasswordValidator {
    /**
     * Throws when the password breaks the policy, with a message that says which rule.
     */
    void validate(String password) throws DBException;
}
