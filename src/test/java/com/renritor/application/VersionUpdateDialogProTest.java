/*
 * Starts the program once and checks the dialog that notifyVersionUpgrade shows, reading its
 * labels, buttons, group and link through a ScreenDriver. For a patch update from 24.1.0 to
 * 24.1.3, passed with true, only the two version lines and the Skip and Close buttons are
 * expected. For 24.1.0 to 24.2.0, passed with false, a licence warning, a License group and a
 * purchase link must appear as well. Each test presses Close so the blocking call returns before
 * verify.
 */
package com.renritor.application;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
            // Raw button texts keep their mnemonic ampersands; press strips them when matching
            // "Close".
            assertEquals(List.of("S&kip", "&Close"), ScreenDriver.find(shell, Button.class).stream().map(Button::getText).toList());
            ScreenDriver.press(shell, "Close");
        });
        application.notifyVersionUpgrade(new Version(24, 1, 0), new VersionDescriptor("24.1.3", new Date(), null), true);
        driver.verify();
    }

    @Test
    void otherReleaseWarnsAndLinksThePurchasePage() {
        ScreenDriver driver = ScreenDriver.onShell("Version update", shell -> {
            assertEquals(List.of("Current version: 24.1.0", "New version: 24.2.0", "Your license won't work in Renritor Advanced 24.2.0.\n"
                + "If you want to upgrade version you will need to upgrade your license as well."), texts(shell));
            assertEquals("License", ScreenDriver.find(shell, Group.class).get(0).getText());
            assertEquals(List.of("<a>Purchase license ...</a>"), ScreenDriver.find(shell, Link.class).stream().map(Link::getText).toList());
            ScreenDriver.press(shell, "Close");
        });
        application.notifyVersionUpgrade(new Version(24, 1, 0), new VersionDescriptor("24.2.0", new Date(), null), false);
        driver.verify();
    }

    /**
     * Label texts in control-tree order; empty ones are dropped so only labels with text are
     * compared.
     */
    private static List<String> texts(Shell shell) {
        return ScreenDriver.find(shell, Label.class).stream().map(Label::getText).filter(t -> !t.isEmpty()).toList();
    }
}
