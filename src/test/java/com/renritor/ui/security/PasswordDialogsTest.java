package com.renritor.ui.security;

import static com.renritor.ui.security.DialogDriver.find;
import static com.renritor.ui.security.DialogDriver.labels;
import static com.renritor.ui.security.DialogDriver.onDialog;
import static com.renritor.ui.security.DialogDriver.press;
import static com.renritor.ui.security.DialogDriver.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.DBException;
import org.junit.jupiter.api.Test;

class PasswordDialogsTest {

    @Test
    void enterPasswordGivesTypedPasswordOrNullOnCancel() {
        List<String> seen = new ArrayList<>();
        onDialog("Enter", shell -> {
            seen.add(find(shell, Text.class).get(0).getText());
            seen.addAll(labels(shell));
            seen.add("buttons " + find(shell, Button.class).size());
            type(shell, "secret");
            press(shell, IDialogConstants.OK_ID);
        });
        assertEquals("secret", EnterPasswordDialog.askPassword(null, "Enter", "Type it", "old", true));
        assertEquals("old", seen.get(0), "the default password fills the field");
        assertTrue(seen.contains("Type it"), seen.toString());
        assertTrue(seen.contains("buttons 3"), "save check box, OK and Cancel: " + seen);

        onDialog("Enter", shell -> {
            type(shell, "secret");
            press(shell, IDialogConstants.CANCEL_ID);
        });
        assertNull(EnterPasswordDialog.askPassword(null, "Enter", null, null, false));
    }

    @Test
    void newPasswordStaysOpenUntilConfirmedAndValid() {
        List<String> errors = new ArrayList<>();
        onDialog("New", shell -> {
            type(shell, "Secret-1", "Secret-2");
            press(shell, IDialogConstants.OK_ID);
            errors.add(String.join("|", labels(shell)));
            type(shell, "short", "short");
            press(shell, IDialogConstants.OK_ID);
            errors.add(String.join("|", labels(shell)));
            type(shell, "long enough", "long enough");
            press(shell, IDialogConstants.OK_ID);
        });
        String password = NewPasswordDialog.getNewPassword(null, "New", "Set it", null, p -> {
            if (p.length() < 8) {
                throw new DBException("Too short");
            }
        });
        assertEquals("long enough", password);
        assertTrue(errors.get(0).contains("Passwords do not match"), errors.get(0));
        assertTrue(errors.get(1).contains("Too short"), errors.get(1));
        assertFalse(errors.get(1).contains("Passwords do not match"), errors.get(1));

        onDialog("New", shell -> {
            type(shell, "x", "x");
            press(shell, IDialogConstants.OK_ID);
        });
        assertEquals("x", NewPasswordDialog.getNewPassword(null, "New", null, null, null), "no validator, no check");

        onDialog("New", shell -> press(shell, IDialogConstants.CANCEL_ID));
        assertNull(NewPasswordDialog.getNewPassword(null, "New", null, "preset", null));
    }
}
