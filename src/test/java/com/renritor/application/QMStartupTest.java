/*
 * Tests the background job that opens the global query manager session at start-up, on a fresh
 * temporary workspace per test. runStartup launches the program, schedules the job and pumps the
 * display until a job listener reports it done; meanwhile a repeating timer records and answers
 * any message dialog. Afterwards the tests inspect the workspace's session id, active query
 * manager service and unavailable flag, and the store file under .metadata/qm. A normal start
 * writes a schema line plus one session line, a blocked store or a declined newer-schema prompt
 * leaves the manager unavailable, and an incompatible store is moved aside and rewritten.
 */
package com.renritor.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.renritor.application.internal.AdvancedAppMessages;
import com.renritor.ee.qm.db.impl.QMEmbeddedService;
import com.renritor.ee.qm.internal.QMPluginService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.app.standalone.DBeaverLauncher;
import org.jkiss.dbeaver.utils.RuntimeUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test starts the program on its own workspace and runs the query manager start-up job; this
 * thread owns the display, whose loop answers the job's confirm dialog.
 */
class QMStartupTest {
    /**
     * Compared with each finished job's name to pick the start-up job out of all jobs the job
     * manager reports.
     */
    private static final String JOB_NAME = "Initialize global query manager session";
    /**
     * Bounds the event loop so a job that never ends fails the test instead of hanging it.
     */
    private static final long TIMEOUT_NANOS = TimeUnit.SECONDS.toNanos(60);

    /**
     * One display for all tests, taken on the test thread so that thread runs its event loop;
     * disposed after the last test.
     */
    private static Display display;

    /**
     * A new folder for each test, so each start sees either no store or the store the test wrote.
     */
    @TempDir
    Path workspace;
    private DBeaverApplicationPro application;
    /**
     * Titles of the message dialogs answered during the current test, in the order they appeared.
     */
    private final List<String> dialogTitles = new ArrayList<>();

    @BeforeAll
    static void createDisplay() {
        display = Display.getDefault();
    }

    @AfterAll
    static void disposeDisplay() {
        display.dispose();
    }

    @Test
    void sessionOpensAndReachesWorkspace() throws Exception {
        // With a null answer any dialog would just be closed; the empty title list then shows none
        // appeared.
        runStartup(null);

        assertEquals(List.of(), dialogTitles);
        String sessionId = application.getQueryManagerSessionId();
        assertNotNull(sessionId);
        DesktopWorkspacePro desktopWorkspace = (DesktopWorkspacePro) DBWorkbench.getPlatform().getWorkspace();
        assertEquals(sessionId, desktopWorkspace.getQueryManagerSessionId());
        assertInstanceOf(QMEmbeddedService.class, desktopWorkspace.getActiveQueryManagerService());
        assertSame(QMPluginService.getQmService(), desktopWorkspace.getActiveQueryManagerService());
        assertFalse(desktopWorkspace.isQueryManagerUnavailable());
        // The expected store is a schema line with the current version, then one tab-separated
        // line: session id, user name, USERDOMAIN (empty when the variable is unset) and the local
        // host address.
        String domain = System.getenv("USERDOMAIN");
        assertEquals(List.of("schema " + QMEmbeddedService.SCHEMA_VERSION,
                String.join("\t", sessionId, System.getProperty("user.name"), domain == null ? "" : domain,
                    RuntimeUtils.getLocalHostOrLoopback().getHostAddress())),
            Files.readAllLines(QMEmbeddedService.getStoreFile()));
    }

    @Test
    void storeErrorMarksUnavailableWithoutDialog() throws Exception {
        // A file where the store folder belongs: the store cannot be written
        Files.createDirectories(workspace.resolve(".metadata"));
        Files.writeString(workspace.resolve(".metadata/qm"), "not a folder");

        // A store write failure must mark the manager unavailable without asking the user.
        runStartup(null);

        assertEquals(List.of(), dialogTitles);
        assertUnavailable();
    }

    @Test
    void newerSchemaRecoveryDeclined() throws Exception {
        // A schema version one above the current one.
        Path store = writeStore("schema " + (QMEmbeddedService.SCHEMA_VERSION + 1) + "\nfuture\n");

        // The dialog is answered with the disable button; the store must then keep exactly the
        // contents written above.
        runStartup(AdvancedAppMessages.dialog_qm_disable_label);

        assertEquals(List.of(AdvancedAppMessages.dialog_qm_newer_schema_title), dialogTitles);
        assertUnavailable();
        assertEquals("schema " + (QMEmbeddedService.SCHEMA_VERSION + 1) + "\nfuture\n", Files.readString(store));
    }

    @Test
    void incompatibleStoreRecovered() throws Exception {
        // Contents with no schema line at all.
        Path store = writeStore("garbage\n");

        // Choosing compatible data moves the old file aside and writes a fresh store with the new
        // session.
        runStartup(AdvancedAppMessages.dialog_qm_use_compatible_data_label);

        assertEquals(List.of(AdvancedAppMessages.dialog_qm_incompatible_title), dialogTitles);
        String sessionId = application.getQueryManagerSessionId();
        assertNotNull(sessionId);
        DesktopWorkspacePro desktopWorkspace = (DesktopWorkspacePro) DBWorkbench.getPlatform().getWorkspace();
        assertEquals(sessionId, desktopWorkspace.getQueryManagerSessionId());
        assertFalse(desktopWorkspace.isQueryManagerUnavailable());
        List<String> lines = Files.readAllLines(store);
        assertEquals(2, lines.size());
        assertEquals("schema " + QMEmbeddedService.SCHEMA_VERSION, lines.get(0));
        assertTrue(lines.get(1).startsWith(sessionId + "\t"), lines.get(1));
        // Besides the new store, exactly one file must be left in the folder, holding the old
        // contents unchanged.
        try (Stream<Path> files = Files.list(store.getParent())) {
            List<Path> aside = files.filter(p -> !p.equals(store)).toList();
            assertEquals(1, aside.size(), aside.toString());
            assertEquals("garbage\n", Files.readString(aside.get(0)));
        }
    }

    private void assertUnavailable() {
        DesktopWorkspacePro desktopWorkspace = (DesktopWorkspacePro) DBWorkbench.getPlatform().getWorkspace();
        assertTrue(desktopWorkspace.isQueryManagerUnavailable());
        assertNull(desktopWorkspace.getQueryManagerSessionId());
    }

    private Path writeStore(String contents) throws Exception {
        // Creates the qm folder first, so the test fixes the store contents before start-up.
        Path store = workspace.resolve(".metadata/qm/sessions");
        Files.createDirectories(store.getParent());
        Files.writeString(store, contents);
        return store;
    }

    /**
     * Starts the program, schedules the job and runs the event loop until the job is done; every
     * open message dialog gets its title recorded and the button labelled {@code answer} pressed
     * (or is closed).
     */
    private void runStartup(String answer) throws Exception {
        application = (DBeaverApplicationPro) DBeaverLauncher.start(null, workspace.toString(), false);
        AtomicBoolean done = new AtomicBoolean();
        // Registered before the job is scheduled so its done event cannot be missed; wake() ends
        // display.sleep() so the loop rechecks the flag at once.
        IJobChangeListener listener = new JobChangeAdapter() {
            @Override
            public void done(IJobChangeEvent event) {
                if (JOB_NAME.equals(event.getJob().getName())) {
                    done.set(true);
                    display.wake();
                }
            }
        };
        Job.getJobManager().addJobChangeListener(listener);
        // Runs on the UI thread through timerExec. A visible shell whose data is a MessageDialog
        // gets its title recorded, then its answer button pressed by a Selection event, or is
        // closed when no button matches.
        Runnable answerDialogs = new Runnable() {
            @Override
            public void run() {
                for (Shell shell : display.getShells()) {
                    if (shell.getData() instanceof MessageDialog dialog && shell.isVisible()) {
                        dialogTitles.add(shell.getText());
                        Button button = findButton(shell, answer);
                        if (button != null) {
                            button.notifyListeners(SWT.Selection, new Event());
                        } else {
                            dialog.close();
                        }
                    }
                }
                // Re-arms itself every 100 ms only while the job is still running.
                if (!done.get()) {
                    display.timerExec(100, this);
                }
            }
        };
        try {
            QMStartup.schedule();
            display.timerExec(100, answerDialogs);
            long deadline = System.nanoTime() + TIMEOUT_NANOS;
            while (!done.get()) {
                // Checked on every pass, so the loop ends at the latest about 60 s after it
                // starts.
                if (System.nanoTime() > deadline) {
                    fail("The query manager job did not finish; dialogs seen: " + dialogTitles);
                }
                // readAndDispatch returns false when no event is waiting; sleep then blocks until
                // an event or the listener's wake.
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }
        } finally {
            // Removing the listener and cancelling the pending timer (timerExec with -1) stops
            // this test's runnable from answering dialogs in later tests.
            Job.getJobManager().removeJobChangeListener(listener);
            display.timerExec(-1, answerDialogs);
        }
    }

    /**
     * Depth-first search comparing the full label, ampersands included. A null label never
     * matches, since equals(null) is false, so runStartup(null) closes every dialog.
     */
    private static Button findButton(Composite parent, String label) {
        for (Control child : parent.getChildren()) {
            if (child instanceof Button button && button.getText().equals(label)) {
                return button;
            }
            if (child instanceof Composite composite) {
                Button button = findButton(composite, label);
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }
}
