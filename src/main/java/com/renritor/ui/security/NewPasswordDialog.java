/*
 * createDialogArea builds two masked fields and a red error label. okPressed compares the fields,
 * then runs the optional validator, and only when both checks pass does it store the text and let
 * the base class close with OK. A failed check writes the reason into the error label and returns
 * without closing, so the user can correct the input. getNewPassword returns the stored password
 * for OK and null otherwise.
 */
package com.renritor.ui.security;

import com.renritor.model.security.DBPasswordValidator;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.ui.dialogs.BaseDialog;
import org.jkiss.dbeaver.DBException;

/**
 * Asks for a new password twice. OK keeps the dialog open and shows an error while the two fields
 * differ or the validator (if any) refuses the password.
 */
public class NewPasswordDialog extends BaseDialog {
    private final String message;
    private final DBPasswordValidator validator;
    /**
     * Holds the default until a successful OK replaces it.
     */
    private String password;
    private Text passwordText;
    private Text confirmText;
    private Label errorLabel;

    public NewPasswordDialog(Shell shell, String title, String message, String defaultPassword, DBPasswordValidator validator) {
        super(shell, title, null);
        this.message = message;
        this.password = defaultPassword;
        this.validator = validator;
    }

    /**
     * Opens the dialog and returns the new password, or null on Cancel.
     */
    public static String getNewPassword(Shell shell, String title, String message, String defaultPassword, DBPasswordValidator validator) {
        NewPasswordDialog dialog = new NewPasswordDialog(shell, title, message, defaultPassword, validator);
        return dialog.open() == IDialogConstants.OK_ID ? dialog.getPassword() : null;
    }

    public String getPassword() {
        return password;
    }

    @Override
    protected Composite createDialogArea(Composite parent) {
        Composite composite = super.createDialogArea(parent);
        composite.setLayout(new GridLayout(2, false));
        if (message != null) {
            Label messageLabel = new Label(composite, SWT.WRAP);
            messageLabel.setText(message);
            messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        }
        passwordText = createPasswordField(composite, "Password:");
        confirmText = createPasswordField(composite, "Confirm password:");
        // A default fills both fields, so left unchanged it passes the match check.
        if (password != null) {
            passwordText.setText(password);
            confirmText.setText(password);
        }
        // Empty until showError. It spans both columns so that long messages wrap.
        errorLabel = new Label(composite, SWT.WRAP);
        errorLabel.setForeground(composite.getDisplay().getSystemColor(SWT.COLOR_RED));
        errorLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        return composite;
    }

    /**
     * Adds a label and a masked field as one row of the two-column grid, 40 characters wide.
     */
    private Text createPasswordField(Composite composite, String label) {
        new Label(composite, SWT.NONE).setText(label);
        Text text = new Text(composite, SWT.BORDER | SWT.PASSWORD);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.widthHint = convertWidthInCharsToPixels(40);
        text.setLayoutData(gd);
        return text;
    }

    @Override
    protected void okPressed() {
        String newPassword = passwordText.getText();
        // Example: "abc" and "abd" fail here, and the validator is not consulted.
        if (!newPassword.equals(confirmText.getText())) {
            showError("Passwords do not match");
            // Returning without super.okPressed keeps the dialog open.
            return;
        }
        if (validator != null) {
            try {
                // The validator's message becomes the visible error; with DefaultPasswordValidator
                // a short password shows its minimum-length rule.
                validator.validate(newPassword);
            } catch (DBException e) {
                showError(e.getMessage());
                return;
            }
        }
        // Stored only after both checks, and before super.okPressed closes the dialog and disposes
        // the fields.
        password = newPassword;
        super.okPressed();
    }

    private void showError(String error) {
        errorLabel.setText(error);
        // Lays the row out again so the label fits the new text.
        errorLabel.getParent().layout(true);
    }
}
