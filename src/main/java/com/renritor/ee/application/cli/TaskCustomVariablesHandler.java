/*
 * Parses one command-line value of the form name=value and stores it in the shared CustomVariables
 * map. It does this only after the licensed application's license service returns true.
 */
package com.renritor.ee.application.cli;

import com.renritor.lm.api.LMException;
import com.renritor.model.license.app.DBPApplicationLicensed;

import org.apache.commons.cli.CommandLine;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.ui.app.standalone.CommandLineParameterHandler;
import org.jkiss.utils.CommonUtils;

/**
 * Custom variables handler
 */
public class TaskCustomVariablesHandler implements CommandLineParameterHandler {
    private static final Log log = Log.getLog(TaskCustomVariablesHandler.class);
    
    @Override
    public void handleParameter(CommandLine commandLine, String name, String value) {
        DBPApplicationLicensed application;
        try {
            application = DBPApplicationLicensed.getLicensedApplication();
            // A false result or an LMException ends handling before the value is parsed, so no
            // variable is recorded.
            if (!application.getLicenseService().invalidateActiveLicense(false)) {
                return;
            }
        } catch (LMException e) {
            log.error(e);
            return;
        }

        String valueName = "";
        String parameterValue = "";

        // Splits at the first "=", so "path=a=b" stores "path" with value "a=b". Without "=" an
        // error is logged, and both parts stay empty so nothing is stored. An empty name or value,
        // as in "=x" or "x=", is dropped too.
        int sign = value.indexOf("=");

        if (sign != -1) {
            valueName = value.substring(0, sign);
            parameterValue = value.substring(sign + 1);
        } else {
            log.error("Custom variables pattern is incorrect: " + value);
        }

        if (CommonUtils.isNotEmpty(valueName) && CommonUtils.isNotEmpty(parameterValue)) {
            CustomVariables.addCustomParameters(valueName, parameterValue);
        }
    }
}
