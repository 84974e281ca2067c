package com.renritor.ui.security;

import org.eclipse.swt.widgets.Shell;

public class EnterPasswordDialog {
    public static String askPassword(Shell shell, String title, String message, String defaultPassword, boolean showSave) {
        return null;
    }
}
