package com.renritor.ui.security;

import com.renritor.model.security.DBPasswordValidator;

import org.eclipse.swt.widgets.Shell;

public class NewPasswordDialog {
    public static String getNewPassword(Shell shell, String title, String message, String defaultPassword, DBPasswordValidator validator) {
        return null;
    }
}
