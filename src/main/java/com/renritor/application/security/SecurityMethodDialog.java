/*
 * Modal dialog that asks the user to choose between a master password and integrated security
 * before secure data is saved, then records the choice in Equinox secure-storage preferences. The
 * radio buttons built in createDialogArea share one listener that writes the picked constant into
 * the method field. okPressed reads that field to build a comma-separated list of
 * password-provider modules to disable, saves it, resets the providers and closes. getMethod
 * returns the field afterwards.
 */
package com.renritor.application.security;

import java.util.stream.Collectors;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.equinox.internal.security.storage.PasswordProviderSelector;
import org.eclipse.equinox.internal.security.storage.friends.InternalExchangeUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.ui.ShellUtils;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.dialogs.BaseDialog;
import org.jkiss.dbeaver.utils.HelpUtils;
import org.osgi.service.prefs.BackingStoreException;

public class SecurityMethodDialog extends BaseDialog {
    private static final Log log = Log.getLog(SecurityMethodDialog.class);

    private SecurityMethod method;

    public SecurityMethodDialog(@NotNull Shell shell) {
        super(shell, "Choose security option", null);
        setShellStyle(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
    }

    @Override
    protected Composite createDialogArea(Composite parent) {
        Composite composite = super.createDialogArea(parent);
        UIUtils.createLabel(composite, "You are about to save secure data. Please choose the appropriate security option below:");
        UIUtils.createPlaceholder(composite, 1);

        int indent = UIUtils.getFontHeight(composite) * 2;
        // The listener casts the widget's data to SecurityMethod, so every button it is attached
        // to must carry its enum constant as data.
        SelectionListener listener = SelectionListener.widgetSelectedAdapter(e -> method = (SecurityMethod) e.widget.getData());
        for (SecurityMethod method : SecurityMethod.values()) {
            Button button = UIUtils.createRadioButton(composite, method.name, method, listener);
            button.setLayoutData(GridDataFactory.swtDefaults().indent(indent, 0).create());
            if (method.def) {
                button.setSelection(true);
                // setSelection alone fires no Selection event in SWT, so the event is sent by hand
                // to put the default constant into the field; otherwise method stays null until
                // the user clicks, and the switch in okPressed would fail on OK.
                button.notifyListeners(SWT.Selection, new Event());
            }
        }

        UIUtils.createPlaceholder(composite, 1);
        // The width hint below, 50 font heights, bounds the link so its text wraps instead of
        // widening the dialog.
        Link hint = UIUtils.createInfoLink(
            composite,
            "Integrated security is less secure than a master password. <a href=\"\">Learn more</a>",
            () -> ShellUtils.launchProgram(HelpUtils.getHelpExternalReference("Project-security"))
        );
        ((GridData) hint.getLayoutData()).widthHint = UIUtils.getFontHeight(hint) * 50;

        return composite;
    }

    @Override
    protected void okPressed() {
        // The filter keeps the IDs to disable: for MASTER_PASSWORD every module except
        // DBeaverPasswordProvider's, for INTEGRATED_SECURITY only that one. With modules A, B and
        // that provider, master password yields "A,B".
        String disabledModules = PasswordProviderSelector.getInstance().findAvailableModules(null).stream()
            .map(module -> module.moduleID)
            .filter(id -> switch (method) {
                case MASTER_PASSWORD -> !DBeaverPasswordProvider.MODULE_ID.equals(id);
                case INTEGRATED_SECURITY -> DBeaverPasswordProvider.MODULE_ID.equals(id);
            })
            .collect(Collectors.joining(","));

        IEclipsePreferences node = ConfigurationScope.INSTANCE.getNode("org.eclipse.equinox.security");
        try {
            node.put("org.eclipse.equinox.security.preferences.disabledProviders", disabledModules);
            // If flush fails, the error is only logged; the providers are still reset and the
            // dialog still closes.
            node.flush();
        } catch (BackingStoreException e) {
            log.error("Error saving disabled providers", e);
        }
        //Reset password providers configuration to be able to use new ones
        InternalExchangeUtils.passwordProvidersReset();
        super.okPressed();
    }

    @NotNull
    public SecurityMethod getMethod() {
        return method;
    }

    /**
     * name is the radio label, where & marks the mnemonic letter; def marks the constant
     * preselected when the dialog opens.
     */
    public enum SecurityMethod {
        MASTER_PASSWORD("Set up a &master password (recommended)", true),
        INTEGRATED_SECURITY("Use i&ntegrated security", false);

        private final String name;
        private final boolean def;

        SecurityMethod(String name, boolean def) {
            this.name = name;
            this.def = def;
        }
    }

}
