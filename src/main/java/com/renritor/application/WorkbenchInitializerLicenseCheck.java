/*
 * Checks the license in a background job when a workbench window is initialized, and ends the
 * process if the check fails. With no valid license, it closes the workbench and exits with status
 * 100. It does the same, after showing an error dialog, in an early access build whose workspace
 * path differs from the default instance location. Otherwise it only logs the license id, type and
 * issue and end times at debug level.
 */
package com.renritor.application;

import com.renritor.application.internal.AdvancedAppMessages;
import com.renritor.lm.api.LMLicense;
import com.renritor.ui.license.LicenseManagerUIUtils;

import java.text.SimpleDateFormat;

import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.app.DBPApplication;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.IWorkbenchWindowInitializer;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.utils.GeneralUtils;
import org.jkiss.dbeaver.utils.RuntimeUtils;

public class WorkbenchInitializerLicenseCheck implements IWorkbenchWindowInitializer {

    private static final Log log = Log.getLog(WorkbenchInitializerLicenseCheck.class);
    /**
     * Exit status shared by both failure paths: no license and a non-default workspace in early
     * access.
     */
    private static final int RC_NOT_LICENSED = 100;

    @Override
    public void initializeWorkbenchWindow(IWorkbenchWindowConfigurer configurer) {
        // The check runs as a scheduled job rather than inline, and the exit is triggered from
        // inside that job.
        RuntimeUtils.scheduleJob("Check license", monitor -> {
            LMLicense license = LicenseManagerUIUtils.checkLicense();
            if (license == null) {
                log.debug("No valid license found");
                // forciblyExit calls System.exit, so this throw is never reached; it only lets the
                // lambda end here for the compiler.
                throw forciblyExit(configurer, RC_NOT_LICENSED);
            }

            // Early access builds may only run with the default workspace
            DBPApplication application = DBWorkbench.getPlatform().getApplication();
            if (application instanceof DBeaverApplicationPro applicationPro &&
                applicationPro.isEarlyAccessProgram() && !applicationPro.getWorkspacePath().equals(applicationPro.getDefaultInstanceLocation())
            ) {
                String message = "Workspace switching is not allowed when participating in the early access program. Exiting " + GeneralUtils.getProductName() + ".";
                log.error(message);
                DBWorkbench.getPlatformUI().showError(
                    AdvancedAppMessages.invalid_workspace_title,
                    NLS.bind(AdvancedAppMessages.invalid_workspace_message, GeneralUtils.getProductName())
                );

                throw forciblyExit(configurer, RC_NOT_LICENSED);
            }

            // The end time is appended only when the calculated end time is non-null, so a license
            // without one logs just its issue time.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            log.debug("License: " + license.getLicenseId() +
                " (" + license.getLicenseType().getDisplayName() +
                "; " + dateFormat.format(license.getLicenseIssueTime()) +
                (license.getCalculatedLicenseEndTime() == null ? "" : " - " + dateFormat.format(license.getCalculatedLicenseEndTime())) + ")");
        });
    }

    /**
     * Closes the workbench on the UI thread and waits for it before calling System.exit; the
     * returned error exists only so callers can write throw forciblyExit(...).
     */
    private AssertionError forciblyExit(IWorkbenchWindowConfigurer configurer, int status) {
        UIUtils.syncExec(() -> configurer.getWorkbenchConfigurer().emergencyClose());
        System.exit(status);
        return new AssertionError("not reached");
    }
}
