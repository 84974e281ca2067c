/*
 * Runs the task named by a command-line value, after the same license check used for custom
 * variables. It passes along the variables collected so far in CustomVariables.
 */
package com.renritor.ee.application.cli;

import com.renritor.lm.api.LMException;
import com.renritor.application.cli.HeadlessTaskExecutor;
import com.renritor.model.license.app.DBPApplicationLicensed;

import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.runtime.LoggingProgressMonitor;
import org.jkiss.dbeaver.ui.app.standalone.CommandLineParameterHandler;

/**
 * Task parameter handler
 */
public class TaskParameterHandler implements CommandLineParameterHandler {
    private static final Log log = Log.getLog(TaskParameterHandler.class);
    
    @Override
    public void handleParameter(CommandLine commandLine, String name, String value) {
        DBPApplicationLicensed application;
        try {
            application = DBPApplicationLicensed.getLicensedApplication();
            if (!application.getLicenseService().invalidateActiveLicense(false)) {
                return;
            }
        } catch (LMException e) {
            log.error(e);
            return;
        }

        // This is the shared map itself, so it includes only the variables added before this
        // handler runs.
        Map<String, String> customParameters = CustomVariables.getCustomParameters();

        try {
            // Execution failures reported as DBException are logged here, not thrown to the
            // caller.
            HeadlessTaskExecutor.getInstance().runTask(new LoggingProgressMonitor(), value, customParameters);
        } catch (DBException e) {
            log.error("Error executing task", e);
        }
    }
}
