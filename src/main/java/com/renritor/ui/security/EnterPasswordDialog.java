/*
 * createDialogArea builds the optional message, the password field and the optional save check box
 * in a two-column grid. okPressed copies the field text and the check box state into fields before
 * the base class closes the dialog. askPassword returns the password only for OK. getPassword
 * returns the default password until OK is pressed.
 */
package com.renritor.ui.security;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.ui.dialogs.BaseDialog;

/**
 * Asks for a password: an optional message, a password field and, if wanted, a "save" check box.
 */
public class EnterPasswordDialog extends BaseDialog {
    private final String message;
    private final boolean showSave;
    private String password;
    /**
     * Stays false unless OK was pressed while the check box was shown and ticked.
     */
    private boolean savePassword;
    private Text passwordText;
    /**
     * Null when showSave is false; okPressed relies on this to report false.
     */
    private Button saveCheck;

    public EnterPasswordDialog(Shell shell, String title, String message, String defaultPassword, boolean showSave) {
        super(shell, title, null);
        this.message = message;
        // Seeds the field in createDialogArea, and is replaced by the field text on OK.
        this.password = defaultPassword;
        this.showSave = showSave;
    }

    /**
     * Opens the dialog and returns the entered password, or null on Cancel.
     */
    public static String askPassword(Shell shell, String title, String message, String defaultPassword, boolean showSave) {
        EnterPasswordDialog dialog = new EnterPasswordDialog(shell, title, message, defaultPassword, showSave);
        return dialog.open() == IDialogConstants.OK_ID ? dialog.getPassword() : null;
    }

    public String getPassword() {
        return password;
    }

    public boolean isSavePassword() {
        return savePassword;
    }

    @Override
    protected Composite createDialogArea(Composite parent) {
        Composite composite = super.createDialogArea(parent);
        // Label and field share a row. The message and the check box span both columns.
        composite.setLayout(new GridLayout(2, false));
        if (message != null) {
            Label messageLabel = new Label(composite, SWT.WRAP);
            messageLabel.setText(message);
            messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        }
        new Label(composite, SWT.NONE).setText("Password:");
        passwordText = new Text(composite, SWT.BORDER | SWT.PASSWORD);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        // Preferred width of 40 average characters of the dialog font.
        gd.widthHint = convertWidthInCharsToPixels(40);
        passwordText.setLayoutData(gd);
        if (password != null) {
            passwordText.setText(password);
        }
        if (showSave) {
            saveCheck = new Button(composite, SWT.CHECK);
            saveCheck.setText("Save password");
            saveCheck.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        }
        return composite;
    }

    @Override
    protected void okPressed() {
        // Read before super.okPressed, because the base class then closes the dialog and disposes
        // its widgets.
        password = passwordText.getText();
        // saveCheck is null when showSave was false, which gives false here.
        savePassword = saveCheck != null && saveCheck.getSelection();
        super.okPressed();
    }
}
