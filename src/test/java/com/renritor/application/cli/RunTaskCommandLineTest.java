/*
 * Runs the launcher's command line with a runTask command on a temporary workspace that holds two
 * project folders, and reads what it logs to standard error. It checks that both projects open,
 * that the command and its arguments are echoed, that the task is refused for want of a licence
 * with exit code 0, and that the -var value is not recorded.
 */
package com.renritor.application.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jkiss.dbeaver.ui.app.standalone.DBeaverLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RunTaskCommandLineTest {

    @Test
    void runTaskIsRefusedWithoutLicence(@TempDir Path workspace) throws Exception {
        Files.createDirectories(workspace.resolve("General"));
        Files.createDirectories(workspace.resolve("Second"));
        PrintStream err = System.err;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Standard error is swapped for a buffer before the run and put back in the finally block,
        // even if run throws, so later tests still write to the console.
        System.setErr(new PrintStream(output, true));
        int exitCode;
        try {
            exitCode = DBeaverLauncher.run(new String[]{"-data", workspace.toString(), "runTask", "@General:nightly", "-var", "day=mon"});
        } finally {
            System.setErr(err);
        }
        String log = output.toString();
        assertEquals(0, exitCode, log);
        assertTrue(log.contains("Project General opened as DesktopProjectAdvanced"), log);
        assertTrue(log.contains("Project Second opened as DesktopProjectAdvanced"), log);
        assertTrue(log.contains("Command [runTask, @General:nightly, -var, day=mon]"), log);
        assertTrue(log.contains("No active license found. Task execution is not available."), log);
        assertTrue(CustomVariables.getCustomParameters().isEmpty(), "no variable is taken without a licence");
    }
}
