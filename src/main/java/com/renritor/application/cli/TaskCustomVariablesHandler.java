/*
 * Handles a command-line parameter of the form name=value by registering it as a custom variable.
 * This happens only after the license service's check passes and the application is not in the
 * early access program. Each failed check returns without adding anything, logging in all cases
 * but one.
 */
package com.renritor.application.cli;

import com.renritor.lm.api.LMException;
import com.renritor.model.DBPApplicationEAP;
import com.renritor.model.license.app.DBPApplicationLicensed;

import org.apache.commons.cli.CommandLine;
import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.cli.CommandLineContext;
import org.jkiss.dbeaver.model.cli.ICommandLineParameterHandler;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.utils.CommonUtils;

@SuppressWarnings("unused")
public class TaskCustomVariablesHandler implements ICommandLineParameterHandler {

    private static final Log log = Log.getLog(TaskCustomVariablesHandler.class);

    @Override
    public void handleParameter(
        @NotNull final CommandLine commandLine,
        @NotNull final String name,
        final String value,
        @NotNull final CommandLineContext context
    ) {
        // The double cast requires the platform application to implement both DBPApplicationEAP
        // and DBPApplicationLicensed, otherwise a ClassCastException is thrown.
        final DBPApplicationLicensed application = (DBPApplicationLicensed) (DBPApplicationEAP) DBWorkbench
            .getPlatform()
            .getApplication();

        try {
            // A false result ends handling without any log entry.
            if (!application.getLicenseService().invalidateActiveLicense(false)) {
                return;
            }
        } catch (final LMException e) {
            log.error(e);
            return;
        }

        if (((DBPApplicationEAP) application).isEarlyAccessProgram()) {
            log.error("Task execution is not allowed when participating in the early access program");
            return;
        }

        String valueName = "";
        String parameterValue = "";
        // Only the first '=' splits the value: for a=b=c the name is a and the value is b=c.
        final int sign = value.indexOf("=");
        if (sign != -1) {
            valueName = value.substring(0,sign);
            parameterValue = value.substring(sign + 1);
        } else {
            log.error("Custom variables pattern is incorrect: " + value);
        }
        // Both parts must be non-empty, so '=x' or 'x=' is dropped without a log. Stored parts are
        // trimmed, so ' a = b ' yields a and b.
        if (CommonUtils.isNotEmpty(valueName) && CommonUtils.isNotEmpty(parameterValue)) {
            CustomVariables.addCustomParameters(valueName.trim(), parameterValue.trim());
        }
    }
}
