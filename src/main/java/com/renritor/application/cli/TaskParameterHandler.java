/*
 * Implements the runTask command-line subcommand. It requires an active product license and
 * refuses to run in the early access program; either refusal is logged and the command returns
 * without running anything. Otherwise it parses each -var argument of the form name=value into the
 * shared custom variables and passes them, with the task identifier, to the headless executor. It
 * then requests shutdown. A failed last run, or any exception during execution, is reported as a
 * CLIException with exit code 1.
 */
package com.renritor.application.cli;

import com.renritor.lm.api.LMException;
import com.renritor.lm.api.LMLicense;
import com.renritor.model.DBPApplicationEAP;
import com.renritor.model.license.app.DBPApplicationLicensed;

import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.cli.CLIAbstractSubcommand;
import org.jkiss.dbeaver.model.cli.CLIException;
import org.jkiss.dbeaver.model.cli.CLIProcessResult;
import org.jkiss.dbeaver.model.runtime.LoggingProgressMonitor;
import org.jkiss.dbeaver.model.task.DBTTask;
import org.jkiss.dbeaver.model.task.DBTTaskRun;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.utils.CommonUtils;

import picocli.CommandLine;

/**
 * Runs a task from the command line.
 */
@CommandLine.Command(name = "runTask", aliases = {"-runTask", "-execute-task"}, description = "Executes the task with specified name. In multi-project environment task name must be in form @projectName:taskName.")
public class TaskParameterHandler extends CLIAbstractSubcommand {

    private static final Log log = Log.getLog(TaskParameterHandler.class);

    // Required positional argument passed unchanged to the executor, which splits off an optional
    // @project: prefix.
    @CommandLine.Parameters(index = "0", description = "Task name must be in form @projectName:taskName", arity = "1")
    private String value;

    // Repeatable option; each occurrence supplies one name=value pair.
    @CommandLine.Option(names = { "-var", "-custom-variables"}, arity = "1", description = "Set custom variable for task execution.")
    private List<String> variables;

    @Override
    public void run() throws CLIException {
        DBPApplicationLicensed application = (DBPApplicationLicensed) (DBPApplicationEAP) DBWorkbench.getPlatform().getApplication();
        try {
            // Refusals here and below only log and return, so no task runs and no shutdown
            // post-action is set.
            LMLicense license = application.getLicenseService().getActiveProductLicense(false);
            if (license == null) {
                throw new LMException("No active license found. Task execution is not available.");
            }
        } catch (LMException e) {
            log.error(e);
            return;
        }

        if (((DBPApplicationEAP) application).isEarlyAccessProgram()) {
            log.error("Task execution is not allowed when participating in Early Access Program");
            return;
        }

        if (!CommonUtils.isEmpty(variables)) {
            for (String variable : variables) {
                String valueName = "";
                String parameterValue = "";
                // Splits at the first '=': a=b=c gives name a and value b=c; an argument without
                // '=' is logged and skipped.
                int sign = variable.indexOf("=");
                if (sign != -1) {
                    valueName = variable.substring(0, sign);
                    parameterValue = variable.substring(sign + 1);
                } else {
                    log.error("Custom variables pattern is incorrect: " + variable);
                }
                // Both parts must be non-empty before trimming, so x= is dropped, while ' k = v '
                // is stored as k and v.
                if (CommonUtils.isNotEmpty(valueName) && CommonUtils.isNotEmpty(parameterValue)) {
                    CustomVariables.addCustomParameters(valueName.trim(), parameterValue.trim());
                }
            }
        }
        Map<String, String> customParameters = CustomVariables.getCustomParameters();

        try {
            DBTTask task = HeadlessTaskExecutor.getInstance().runTask(new LoggingProgressMonitor(), this.value, customParameters);
            // The last run is read after runTask returns; a null run counts as success.
            DBTTaskRun taskRun = task.getLastRun();

            // Shutdown is requested before the outcome is checked, so it applies whether the run
            // succeeded or failed.
            context().setPostAction(CLIProcessResult.PostAction.SHUTDOWN);


            if (taskRun != null && !taskRun.isRunSuccess()) {
                throw new CLIException(
                    taskRun.getErrorMessage(),
                    (short) 1);
            }
        } catch (Exception e) {
            // Every exception from the block, including the CLIException thrown just above, is
            // rewrapped so the message names the task identifier.
            throw new CLIException(
                "Error executing task '" + this.value + "': " + e.getMessage(),
                e,
                (short) 1);
        }

    }
}
