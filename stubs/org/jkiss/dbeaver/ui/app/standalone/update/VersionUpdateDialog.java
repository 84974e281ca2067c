// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.ui.app.standalone.update;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.dbeaver.registry.updater.VersionDescriptor;
import org.jkiss.dbeaver.ui.BaseThemeSettings;
import org.jkiss.dbeaver.ui.UIUtils;
import org.osgi.framework.Version;

/**
 * Tells of a new version: the current and the new version, then what subclasses add below.
 */
public class VersionUpdateDialog extends Dialog {
    private final Version currentVersion;
    private final VersionDescriptor newVersion;
    private final boolean showSkip;

    public VersionUpdateDialog(Shell parentShell, Version currentVersion, VersionDescriptor newVersion, boolean showSkip) {
        super(parentShell);
        this.currentVersion = currentVersion;
        this.newVersion = newVersion;
        this.showSkip = showSkip;
    }

    public VersionDescriptor getNewVersion() {
        return newVersion;
    }

    /**
     * Only the micro part of the version changes.
     */
    public boolean isPatchUpdate() {
        Version target = Version.parseVersion(newVersion.getPlainVersion());
        return target.getMajor() == currentVersion.getMajor() && target.getMinor() == currentVersion.getMinor();
    }

    protected Font getBoldFont() {
        return BaseThemeSettings.instance.baseFontBold;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Version update");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        UIUtils.createLabel(composite, "Current version: " + currentVersion);
        UIUtils.createLabel(composite, "New version: " + newVersion.getPlainVersion()).setFont(getBoldFont());
        createBottomArea(composite);
        return composite;
    }

    protected void createBottomArea(Composite composite) {
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        if (showSkip) {
            createButton(parent, IDialogConstants.SKIP_ID, IDialogConstants.SKIP_LABEL, false);
        }
        createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        setReturnCode(buttonId);
        close();
    }
}
