/*
 * Exercises the two password dialogs by scheduling the answers with onDialog before each blocking
 * static call, which returns the entered password or null on Cancel. The new-password dialog stays
 * open until both fields match and the optional validator accepts the value.
 */
package com.renritor.ui.security;

import static com.renritor.ui.security.DialogDriver.*;
import static org.eclipse.jface.dialogs.IDialogConstants.*;
import static org.junit.jupiter.api.Assertions.*;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.DBException;
import org.junit.jupiter.api.Test;

class PasswordDialogsTest {

    @Test
    void enterPasswordGivesTypedPasswordOrNullOnCancel() {
        String[] seen = new String[1];
        onDialog("Enter", shell -> {
            seen[0] = find(shell, Text.class).get(0).getText() + " " + labels(shell) + " " + find(shell, Button.class).size();
            enter(shell, OK_ID, "secret");
        });
        assertEquals("secret", EnterPasswordDialog.askPassword(null, "Enter", "Type it", "old", true));
        // The field starts with the "old" default, the labels are the message and "Password:", and
        // the three buttons are the save box, OK and Cancel.
        assertEquals("old Type it|Password: 3", seen[0], "default in the field, message, save box, OK, Cancel");

        onDialog("Enter", shell -> enter(shell, CANCEL_ID, "secret"));
        assertNull(EnterPasswordDialog.askPassword(null, "Enter", null, null, false));
    }

    @Test
    void newPasswordStaysOpenUntilConfirmedAndValid() {
        String[] errors = new String[2];
        onDialog("New", shell -> {
            enter(shell, OK_ID, "Secret-1", "Secret-2");
            errors[0] = labels(shell);
            // The validator throws for "bad", and its message shows as the last label while the
            // dialog stays open.
            enter(shell, OK_ID, "bad", "bad");
            errors[1] = labels(shell);
            enter(shell, OK_ID, "good", "good");
        });
        assertEquals("good", NewPasswordDialog.getNewPassword(null, "New", "Set it", null, p -> {
            if (p.equals("bad")) {
                throw new DBException("Bad");
            }
        }));
        assertEquals("Set it|Password:|Confirm password:|Passwords do not match", errors[0]);
        assertTrue(errors[1].endsWith("|Bad"), errors[1]);

        onDialog("New", shell -> enter(shell, OK_ID, "x", "x"));
        assertEquals("x", NewPasswordDialog.getNewPassword(null, "New", null, null, null), "no validator, no check");
        onDialog("New", shell -> enter(shell, CANCEL_ID));
        // Cancel gives null even when a preset value is passed.
        assertNull(NewPasswordDialog.getNewPassword(null, "New", null, "preset", null));
    }
}
