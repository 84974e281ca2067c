package com.renritor.application.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.renritor.application.ScreenDriver;

import java.nio.file.Path;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISources;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.navigator.NavigatorUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProjectSecurityHandlerTest {

    private Shell window;
    private ExecutionEvent event;

    @BeforeAll
    static void start(@TempDir Path workspace) throws Exception {
        ScreenDriver.startDesktop(workspace);
    }

    @BeforeEach
    void openWindow() {
        window = new Shell(ScreenDriver.display());
        EvaluationContext context = new EvaluationContext(null, new Object());
        context.addVariable(ISources.ACTIVE_SHELL_NAME, window);
        event = new ExecutionEvent(null, Map.of(), null, context);
    }

    @AfterEach
    void closeWindow() {
        NavigatorUtils.setSelectedProject(null);
        window.dispose();
    }

    @Test
    void withoutAProjectItShowsTheError() {
        ScreenDriver driver = ScreenDriver.onMessageBox(box -> {
            assertEquals("No active project", box.getText());
            assertEquals("Select a project first.", box.getMessage());
            ScreenDriver.pressOk(box);
        });
        new ProjectSecurityHandler().execute(event);
        driver.verify();
    }

    /**
     * The property page comes from the Eclipse workbench, which does not run on the plain JVM.
     */
    @Test
    void withAProjectItNeedsTheWorkbench() {
        NavigatorUtils.setSelectedProject(DBWorkbench.getPlatform().getWorkspace().getProjects().get(0));
        IllegalStateException error = assertThrows(IllegalStateException.class, () -> new ProjectSecurityHandler().execute(event));
        assertEquals("Workbench has not been created yet.", error.getMessage());
    }
}
