/*
 * Opens the security-method dialog without blocking and finds its radio buttons. It checks that
 * the first button carries MASTER_PASSWORD and is selected, that choosing the second switches
 * getMethod to INTEGRATED_SECURITY, and that Cancel sets the return code and disposes the shell.
 */
package com.renritor.application.security;

import static com.renritor.ui.security.DialogDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renritor.application.security.SecurityMethodDialog.SecurityMethod;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class SecurityMethodDialogTest {

    @Test
    void masterPasswordIsTheDefaultChoice() {
        SecurityMethodDialog dialog = new SecurityMethodDialog((Shell) null);
        dialog.setBlockOnOpen(false);
        dialog.open();
        Shell shell = dialog.getShell();
        List<Button> radios = find(shell, Button.class).stream().filter(b -> (b.getStyle() & SWT.RADIO) != 0).toList();
        assertEquals(SecurityMethod.MASTER_PASSWORD, radios.get(0).getData());
        assertTrue(radios.get(0).getSelection());
        assertEquals(SecurityMethod.MASTER_PASSWORD, dialog.getMethod());

        radios.get(1).setSelection(true);
        // SWT's setSelection sends no Selection event, so the listener that updates the chosen
        // method is fired by hand.
        radios.get(1).notifyListeners(SWT.Selection, null);
        assertEquals(SecurityMethod.INTEGRATED_SECURITY, dialog.getMethod());

        enter(shell, IDialogConstants.CANCEL_ID);
        assertEquals(IDialogConstants.CANCEL_ID, dialog.getReturnCode());
        assertTrue(shell.isDisposed());
    }
}
