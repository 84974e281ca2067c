package com.renritor.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.dbeaver.registry.updater.VersionDescriptor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Version;

class VersionUpdateDialogProTest {

    private static DBeaverApplicationPro application;

    @BeforeAll
    static void start(@TempDir Path workspace) throws Exception {
        application = ScreenDriver.startDesktop(workspace);
    }

    @Test
    void patchUpdateShowsBothVersionsAndNoLicencePart() {
        ScreenDriver driver = ScreenDriver.onShell("Version update", shell -> {
            assertEquals(List.of("Current version: 24.1.0", "New version: 24.1.3"), texts(shell));
            assertTrue(ScreenDriver.find(shell, Group.class).isEmpty(), "no licence part");
            assertEquals(List.of("Skip", "Close"), ScreenDriver.buttons(shell));
            ScreenDriver.press(shell, "Close");
        });
        application.notifyVersionUpgrade(new Version(24, 1, 0), new VersionDescriptor("24.1.3", new Date(), null), true);
        driver.verify();
    }

    /**
     * The licence part warns (the stand-in has no licence), then the purchase link looks up the
     * product, which the plain JVM does not have: Platform.getProduct() is null and the dialog
     * never opens.
     */
    @Test
    void otherReleaseWarnsThenFailsOnTheProductLookup() {
        int shellsBefore = ScreenDriver.display().getShells().length;
        assertThrows(NullPointerException.class,
            () -> application.notifyVersionUpgrade(new Version(24, 1, 0), new VersionDescriptor("24.2.0", new Date(), null), false));
        Shell[] shells = ScreenDriver.display().getShells();
        assertEquals(shellsBefore + 1, shells.length);
        Shell shell = shells[shells.length - 1];
        try {
            assertEquals("Version update", shell.getText());
            assertTrue(!shell.isVisible(), "never opened");
            assertEquals(List.of("Current version: 24.1.0", "New version: 24.2.0",
                "Your license won't work in Renritor Advanced 24.2.0.\nIf you want to upgrade version you will need to upgrade your license as well."), texts(shell));
            assertEquals(List.of("License"), ScreenDriver.find(shell, Group.class).stream().map(Group::getText).toList());
            assertTrue(ScreenDriver.find(shell, Link.class).isEmpty(), "no purchase link");
        } finally {
            shell.dispose();
        }
    }

    private static List<String> texts(Shell shell) {
        return ScreenDriver.find(shell, Label.class).stream().map(Label::getText).filter(t -> !t.isEmpty()).toList();
    }
}
