/*
 * Command handler that opens the project-security property page for the project selected in the
 * navigator. When the selection is not a workspace-backed project, it shows an error box instead.
 */
package com.renritor.application.security;

import com.renritor.application.internal.AdvancedAppMessages;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.handlers.HandlerUtil;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.rcp.RCPProject;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.navigator.NavigatorUtils;

public class ProjectSecurityHandler extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) {
        DBPProject selectedProject = NavigatorUtils.getSelectedProject();
        // Only RCPProject wraps an Eclipse IProject, which the property dialog needs as its
        // element. Any other project type, or no selection, goes to the error branch.
        if (selectedProject instanceof RCPProject rcpProject) {
            IProject project = rcpProject.getEclipseProject();
            PreferenceDialog propDialog = PreferencesUtil.createPropertyDialogOn(
                HandlerUtil.getActiveShell(event),
                project,
                "com.renritor.preferences.projectSecurity",
                null,
                null);
            // createPropertyDialogOn returns null when no property page applies to the element, so
            // the dialog is opened only when one was built.
            if (propDialog != null) {
                propDialog.open();
            }
        } else {
            UIUtils.showMessageBox(
                HandlerUtil.getActiveShell(event),
                AdvancedAppMessages.active_project_missing_title,
                AdvancedAppMessages.active_project_missing_message,
                SWT.ICON_ERROR);
        }
        return null;
    }
}
