package com.renritor.model.security;

import com.google.gson.Gson;

import java.io.Reader;

import org.jkiss.dbeaver.DBException;

/**
 * Password policy read from a JSON object of rules, e.g.
 * {"minLength": 8, "minDigits": 1, "minUppercase": 1, "minSpecial": 1}. A missing rule is 0, which
 * accepts anything. A special character is one that is neither a letter nor a digit.
 */
public class DefaultPasswordValidator implements DBPasswordValidator {
    /**
     * Set by Gson from JSON keys of the same names; unknown keys are ignored.
     */
    private int minLength;
    private int minDigits;
    private int minUppercase;
    private int minSpecial;

    /**
     * Empty input gives null; input that is not such an object throws Gson's JsonParseException.
     */
    public static DefaultPasswordValidator fromJson(Reader reader) {
        return new Gson().fromJson(reader, DefaultPasswordValidator.class);
    }

    @Override
    public void validate(String password) throws DBException {
        int digits = 0;
        int uppercase = 0;
        int special = 0;
        // A null password throws NullPointerException. Each character counts in at most one class,
        // tested in order digit, uppercase, other non-letter; lowercase letters count for none.
        // E.g. "Ab1!" gives 1 digit, 1 uppercase, 1 special.
        for (char c : password.toCharArray()) {
            if (Character.isDigit(c)) {
                digits++;
            } else if (Character.isUpperCase(c)) {
                uppercase++;
            } else if (!Character.isLetter(c)) {
                special++;
            }
        }
        // The rules are checked in this order and the first broken one throws, so the message
        // names only that rule.
        if (password.length() < minLength) {
            throw new DBException("Password must be at least " + minLength + " characters long");
        }
        if (digits < minDigits) {
            throw new DBException("Password must contain at least " + minDigits + " digit(s)");
        }
        if (uppercase < minUppercase) {
            throw new DBException("Password must contain at least " + minUppercase + " uppercase letter(s)");
        }
        if (special < minSpecial) {
            throw new DBException("Password must contain at least " + minSpecial + " special character(s)");
        }
    }
}
