package com.renritor.model.security;

import java.io.Reader;

public class DefaultPasswordValidator implements DBPasswordValidator {
    public static DefaultPasswordValidator fromJson(Reader reader) {
        return new DefaultPasswordValidator();
    }

    @Override
    public void validate(String password) {
    }
}
