package com.renritor.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.util.Date;
import java.util.List;

import org.eclipse.swt.widgets.Button;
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
            assertEquals(List.of("S&kip", "&Close"), ScreenDriver.find(shell, Button.class).stream().map(Button::getText).toList());
            ScreenDriver.press(shell, "Close");
        });
        application.notifyVersionUpgrade(new Version(24, 1, 0), new VersionDescriptor("24.1.3", new Date(), null), true);
        driver.verify();
    }

    /**
     * The licence part warns (no licence), then looks the purchase page up in the product, which
     * the plain JVM lacks: Platform.getProduct() is null and the dialog never opens.
     */
    @Test
    void otherReleaseWarnsThenFailsOnTheProductLookup() {
        int before = ScreenDriver.display().getShells().length;
        assertThrows(NullPointerException.class,
            () -> application.notifyVersionUpgrade(new Version(24, 1, 0), new VersionDescriptor("24.2.0", new Date(), null), false));
        Shell[] shells = ScreenDriver.display().getShells();
        assertEquals(before + 1, shells.length);
        Shell shell = shells[before];
        try {
            assertEquals("Version update", shell.getText());
            assertFalse(shell.isVisible());
            assertEquals(List.of("Current version: 24.1.0", "New version: 24.2.0", "Your license won't work in Renritor Advanced 24.2.0.\n"
                + "If you want to upgrade version you will need to upgrade your license as well."), texts(shell));
            assertEquals("License", ScreenDriver.find(shell, Group.class).get(0).getText());
            assertEquals(List.of(), ScreenDriver.find(shell, Link.class));
        } finally {
            shell.dispose();
        }
    }

    private static List<String> texts(Shell shell) {
        return ScreenDriver.find(shell, Label.class).stream().map(Label::getText).filter(t -> !t.isEmpty()).toList();
    }
}
