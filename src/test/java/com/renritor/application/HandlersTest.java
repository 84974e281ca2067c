/*
 * Starts the program once on a temporary workspace, then calls two UI handlers directly with
 * hand-built inputs. Without a licence, the promo property must test false and the promo handler
 * must leave a UI element's text and tooltip untouched. The project security handler, given only
 * an active shell in its context, must show a native message box saying no project is active; a
 * ScreenDriver checks and answers that box.
 */
package com.renritor.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.renritor.application.security.ProjectSecurityHandler;
import com.renritor.application.ui.LicensePromoHandler;
import com.renritor.application.ui.LicensePromoPropertyTester;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISources;
import org.eclipse.ui.menus.UIElement;
import org.eclipse.ui.services.IServiceLocator;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HandlersTest {

    @BeforeAll
    static void start(@TempDir Path workspace) throws Exception {
        ScreenDriver.startDesktop(workspace);
    }

    @Test
    void withoutLicenceThereIsNoPromoAndTheLabelStays() {
        // Receiver and expected value are null; with no licence present the property must be
        // false.
        assertFalse(new LicensePromoPropertyTester().test(null, LicensePromoPropertyTester.PROP_CAN_SHOW_PROMO, new Object[0], null));
        List<String> texts = new ArrayList<>();
        // A locator offering no services, just enough to build a UIElement.
        IServiceLocator services = new IServiceLocator() {
            public <T> T getService(Class<T> api) { return null; }
            public boolean hasService(Class<?> api) { return false; }
        };
        // Records every text and tooltip the handler sets; an empty list at the end means the
        // label was left as it was.
        new LicensePromoHandler().updateElement(new UIElement(services) {
            public void setText(String text) { texts.add(text); }
            public void setTooltip(String text) { texts.add(text); }
            public void setIcon(ImageDescriptor desc) { }
            public void setDisabledIcon(ImageDescriptor desc) { }
            public void setHoverIcon(ImageDescriptor desc) { }
            public void setChecked(boolean checked) { }
        }, Map.of());
        assertEquals(List.of(), texts);
    }

    @Test
    void projectSecurityWithoutAProjectShowsTheError() {
        Shell window = new Shell(ScreenDriver.display());
        // The context holds only the active shell, so the handler finds a shell but no project.
        EvaluationContext context = new EvaluationContext(null, new Object());
        context.addVariable(ISources.ACTIVE_SHELL_NAME, window);
        ExecutionEvent event = new ExecutionEvent(null, Map.of(), null, context);
        try {
            // Scheduled before execute, which blocks while the message box is modal.
            ScreenDriver driver = ScreenDriver.onMessageBox(box -> {
                assertEquals("No active project", box.getText());
                assertEquals("Select a project first.", box.getMessage());
                ScreenDriver.pressOk(box);
            });
            new ProjectSecurityHandler().execute(event);
            driver.verify();
        } finally {
            // Disposed in finally so a failed assertion leaves no shell behind.
            window.dispose();
        }
    }
}
