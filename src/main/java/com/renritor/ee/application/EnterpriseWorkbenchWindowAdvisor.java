/*
 * Window advisor that checks the license after the window opens and holds back workbench
 * initializers until a license exists. When LMAppUtils reports no license,
 * isRunWorkbenchInitializers returns false and records that initialization was suspended.
 * postWindowOpen queues a UI task that runs the license check with the window's shell, exits with
 * code 100 if no license results, logs a license summary, and then runs any suspended
 * initialization. It also supplies the enterprise action bar advisor and a command-line handler
 * that sets a custom license path.
 */
package com.renritor.ee.application;

import com.renritor.application.ApplicationWorkbenchAdvisorPro;
import com.renritor.lm.api.LMLicense;
import com.renritor.lm.api.LMLicenseManager;
import com.renritor.model.license.app.LMAppUtils;
import com.renritor.ui.license.LicenseManagerUIUtils;

import java.text.SimpleDateFormat;

import org.apache.commons.cli.CommandLine;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.UIExecutionQueue;
import org.jkiss.dbeaver.ui.app.standalone.ApplicationWorkbenchWindowAdvisor;
import org.jkiss.dbeaver.ui.app.standalone.CommandLineParameterHandler;

public class EnterpriseWorkbenchWindowAdvisor extends ApplicationWorkbenchWindowAdvisor {

    private static final Log log = Log.getLog(EnterpriseWorkbenchWindowAdvisor.class);

    /**
     * Set when initializers are skipped for lack of a license and cleared once the queued task has
     * run them, so deferred initialization happens at most once.
     */
    private boolean initializationSuspended = false;

    public EnterpriseWorkbenchWindowAdvisor(ApplicationWorkbenchAdvisorPro applicationWorkbenchAdvisor, IWorkbenchWindowConfigurer configurer) {
        super(applicationWorkbenchAdvisor, configurer);
    }

    @Override
    public void postWindowOpen() {
        // The license check is queued on the UI execution queue rather than run inline;
        // super.postWindowOpen is called right after queuing.
        UIExecutionQueue.queueExec(() -> {
            LMLicense curLicense;
            try {
                Shell shell = getWindowConfigurer().getWindow().getShell();
                log.debug("Check product license");
                curLicense = LicenseManagerUIUtils.checkLicense(shell);
            } catch (Throwable e) {
                DBWorkbench.getPlatformUI().showError("License check", "Error checking license information", e);
                curLicense = null;
            }

            if (curLicense == null) {
                log.debug("No valid license found");
                // Exiting with RC_NOT_LICENSED (100) ends the process, so the logging and
                // initialization below run only with a license.
                System.exit(RC_NOT_LICENSED);
            }
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            // The end time is optional; for a license without one only the issue time is logged.
            log.debug("License: " + curLicense.getLicenseId() + " (" + curLicense.getLicenseType().getDisplayName() + "; " + dateFormat.format(curLicense.getLicenseIssueTime()) + (curLicense.getLicenseEndTime() == null ? "" : " - " + dateFormat.format(curLicense.getLicenseEndTime())) + ")");

            // Deferred initialization runs only after a license has been confirmed here.
            if (initializationSuspended) {
                super.initWorkbenchWindows();
                initializationSuspended = false;
            }
        });
        super.postWindowOpen();
    }

    private static final int RC_NOT_LICENSED = 100;
    
    @Override
    protected boolean isRunWorkbenchInitializers() {
        // With no license yet, initializers are skipped now and left to the queued license task in
        // postWindowOpen.
        if (LMAppUtils.hasLicense()) {
            return super.isRunWorkbenchInitializers();
        } else {
            initializationSuspended = true;
            return false;
        }
    }

    @Override
    public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
        return new EnterpriseActionBarAdvisor(configurer);
    }

    public static class LicenseParameterHandler implements CommandLineParameterHandler {
        @Override
        public void handleParameter(CommandLine commandLine, String parameterName, String parameterValue) {
            // The parameter's value becomes the license manager's custom license path; the
            // parameter name is not used.
            LMLicenseManager.setLicenseCustomPath(parameterValue);
        }
    }

}
