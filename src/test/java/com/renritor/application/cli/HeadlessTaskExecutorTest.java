/*
 * Tests running tasks through HeadlessTaskExecutor. Each test writes project folders with
 * .dbeaver/tasks.json under a temporary workspace, starts the program, and runs a task named by an
 * identifier, optionally prefixed with "@Project:". Three test task types, registered once, record
 * the task variables they see, fail with "disk full", or spin until cancelled or until 2.5 s have
 * passed. The tests cover variable merging, recorded run results, project and task lookup order,
 * error messages, and cancellation of a scheduled run once its maximum time has passed.
 */
package com.renritor.application.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renritor.application.TaskManagerImplPro;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.model.task.DBTTask;
import org.jkiss.dbeaver.model.task.DBTTaskExecutionListener;
import org.jkiss.dbeaver.registry.task.TaskRunJob;
import org.jkiss.dbeaver.registry.task.TaskTypeDescriptor;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.app.standalone.DBeaverLauncher;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HeadlessTaskExecutorTest {

    /**
     * Static because the registered handlers are static lambdas; the test that reads it clears it
     * first.
     */
    private static final List<Map<String, Object>> seenVariables = new ArrayList<>();

    @TempDir
    Path workspace;

    @BeforeAll
    static void registerTaskTypes() {
        // Copies taskVariables into a new map, so later changes to the task's properties do not
        // alter what was recorded.
        TaskTypeDescriptor.register("test.record", () -> (monitor, task, listener) ->
            seenVariables.add(new LinkedHashMap<>((Map<String, Object>) task.getProperties().get("taskVariables"))));
        TaskTypeDescriptor.register("test.fail", () -> (monitor, task, listener) -> {
            throw new DBException("disk full");
        });
        TaskTypeDescriptor.register("test.wait", () -> (monitor, task, listener) -> {
            // Spins for up to 2500 ms and ends early once the monitor is cancelled, which the
            // timeout test relies on.
            long end = System.currentTimeMillis() + 2500;
            while (!monitor.isCanceled() && System.currentTimeMillis() < end) {
                Thread.onSpinWait();
            }
        });
    }

    /**
     * Creates the project folder with its .dbeaver subfolder; a null tasksJson leaves the project
     * with no tasks file.
     */
    private void project(String name, String tasksJson) throws Exception {
        Path metadata = Files.createDirectories(workspace.resolve(name).resolve(".dbeaver"));
        if (tasksJson != null) {
            Files.writeString(metadata.resolve("tasks.json"), tasksJson);
        }
    }

    private DBTTask run(String identifier, Map<String, String> variables) throws Exception {
        // start is called before every run; projectIsTheNamedOneElseTheActiveOneElseTheFirst
        // relies on this to see a folder renamed between runs.
        DBeaverLauncher.start(null, workspace.toString(), true);
        return HeadlessTaskExecutor.getInstance().runTask(new VoidProgressMonitor(), identifier, variables);
    }

    @Test
    void namedTaskRunsWithMergedVariablesAndItsRunIsRecorded() throws Exception {
        project("General", null);
        project("Second", """
            {"t1": {"name": "nightly", "type": "test.record", "properties": {"taskVariables": {"day": "sun", "keep": "x"}}}}""");
        seenVariables.clear();

        // The given day=mon overrides the stored day=sun while keep=x stays, so the handler sees
        // {day=mon, keep=x}.
        DBTTask task = run("@Second:nightly", Map.of("day", "mon"));

        assertEquals("t1", task.getId());
        assertEquals(List.of(Map.of("day", "mon", "keep", "x")), seenVariables);
        assertTrue(task.getLastRun().isRunSuccess());
        // Run statistics go to .metadata/task-stats/<task id>.log.
        assertTrue(Files.readString(workspace.resolve(".metadata/task-stats/t1.log")).contains("success"));
    }

    @Test
    void failedRunIsRecordedWithItsError() throws Exception {
        project("General", """
            {"t1": {"name": "broken", "type": "test.fail"}}""");

        // No project prefix here. The error message comes from the handler's exception, and the
        // given variables are stored in the task's properties even though the run failed.
        DBTTask task = run("broken", Map.of("day", "mon"));

        assertFalse(task.getLastRun().isRunSuccess());
        assertEquals("disk full", task.getLastRun().getErrorMessage());
        assertEquals(Map.of("day", "mon"), task.getProperties().get("taskVariables"));
    }

    @Test
    void projectIsTheNamedOneElseTheActiveOneElseTheFirst() throws Exception {
        project("Alpha", """
            {"a": {"name": "job", "type": "test.record"}}""");
        project("General", """
            {"g": {"name": "job", "type": "test.record"}}""");
        // With no project named, General is picked over Alpha; once General is renamed to Zeta,
        // Alpha is picked.
        assertEquals("g", run("job", Map.of()).getId());
        assertEquals("a", run("@Alpha:job", Map.of()).getId());

        Files.move(workspace.resolve("General"), workspace.resolve("Zeta"));
        assertEquals("a", run("job", Map.of()).getId());
    }

    @Test
    void taskIsFoundByIdBeforeName() throws Exception {
        project("General", """
            {"first": {"name": "nightly", "type": "test.record"}, "nightly": {"name": "other", "type": "test.record"}}""");
        // "nightly" is the id of the second entry and the name of the first; the id match wins.
        assertEquals("nightly", run("nightly", Map.of()).getId());
    }

    @Test
    void unknownProjectTaskOrEmptyWorkspaceFail() throws Exception {
        // No project folder exists yet, so even a bare task name fails.
        DBException noProject = assertThrows(DBException.class, () -> run("nightly", Map.of()));
        assertTrue(noProject.getMessage().startsWith("No projects found in workspace"));

        project("General", null);
        DBException unknownProject = assertThrows(DBException.class, () -> run("@Missing:nightly", Map.of()));
        assertTrue(unknownProject.getMessage().startsWith("Project 'Missing' not found"));
        DBException unknownTask = assertThrows(DBException.class, () -> run("@General:nightly", Map.of()));
        assertEquals("Task 'nightly' not found in project 'General'", unknownTask.getMessage());
    }

    @Test
    void scheduledJobIsCancelledOnlyAfterItsMaximumTime() throws Exception {
        project("General", """
            {"limited": {"name": "limited", "type": "test.wait", "maxExecutionTime": 1},
             "unlimited": {"name": "unlimited", "type": "test.wait", "maxExecutionTime": 0}}""");
        DBeaverLauncher.start(null, workspace.toString(), true);
        TaskManagerImplPro manager = (TaskManagerImplPro) DBWorkbench.getPlatform().getWorkspace().getProject("General").getTaskManager();
        // Does nothing, since only the jobs' timeout state is checked.
        DBTTaskExecutionListener listener = new DBTTaskExecutionListener() {
            @Override
            public void taskStarted(DBTTask task) {
            }

            @Override
            public void taskFinished(DBTTask task, Object result, Throwable error, Object settings) {
            }

            @Override
            public void subTaskFinished(DBTTask task, Throwable error, Object settings) {
            }
        };
        // Timed from before scheduling, so limitedTime covers the queueing as well as the run.
        long start = System.currentTimeMillis();
        TaskRunJob limited = manager.scheduleTask(manager.getTaskById("limited"), listener);
        TaskRunJob unlimited = manager.scheduleTask(manager.getTaskById("unlimited"), listener);
        limited.join();
        long limitedTime = System.currentTimeMillis() - start;
        unlimited.join();

        assertTrue(limited.isCanceledByTimeout());
        // 2400 ms is below the handler's 2500 ms spin, so only the timeout can have ended the
        // limited run.
        assertTrue(limitedTime < 2400, "cancelled before the handler ended by itself");
        assertFalse(unlimited.isCanceledByTimeout());
    }
}
