/*
 * Exercises the desktop UI's file system selector end to end. The program starts once on a
 * temporary workspace, each test gets a fresh shell, and a ScreenDriver timer acts on the modal
 * dialog while openFileSystemSelector blocks. The first test checks the initial selection, the
 * extension-filtered tree, when OK is enabled, the picked path, and that Cancel returns null. The
 * others check the null result when no shell exists, and the message shown when the multi-fs
 * feature or the list of file systems is taken away. Each driver must be scheduled before the
 * blocking call, and its verify() afterwards rethrows any failure raised inside the dialog.
 */
package com.renritor.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jkiss.dbeaver.model.impl.app.ApplicationRegistry;
import org.jkiss.dbeaver.model.navigator.fs.DBNFileSystem;
import org.jkiss.dbeaver.model.navigator.fs.DBNPathBase;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.navigator.project.FileSystemExplorerView;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DesktopUIProFileSelectorTest {

    /**
     * Fetched once the program has started; the cast holds because the started desktop program's
     * platform UI is a DesktopUIPro.
     */
    private static DesktopUIPro ui;
    /**
     * Recreated before and disposed after each test so the selector has a parent shell;
     * withoutAShellNothingOpens disposes it early to reach the no-shell case.
     */
    private Shell window;

    @BeforeAll
    static void start(@TempDir Path workspace) throws Exception {
        ScreenDriver.startDesktop(workspace);
        ui = (DesktopUIPro) DBWorkbench.getPlatformUI();
    }

    @BeforeEach
    void openWindow() {
        window = new Shell(ScreenDriver.display());
    }

    @AfterEach
    void closeWindow() {
        window.dispose();
    }

    @Test
    void picksAFileThroughTheExtensionFilter(@TempDir Path temp) throws Exception {
        // toRealPath makes the expected paths equal to the paths the tree reports, even when the
        // temporary folder lies under a symbolic link.
        Path folder = Files.createDirectories(temp.toRealPath().resolve("data"));
        Path picked = Files.writeString(folder.resolve("a.csv"), "");
        // The listing on screen must be B.CSV, a.csv and sub. The upper-case B.CSV still matches
        // the csv pattern, c.txt and README are hidden, and the folder stays listed so the user
        // can descend.
        for (String name : List.of("B.CSV", "c.txt", "README", "sub/d.bin")) {
            Files.createDirectories(folder.resolve(name).getParent());
            Files.writeString(folder.resolve(name), "");
        }
        // One filter entry holding two semicolon-separated patterns; a file matching either is
        // listed.
        String[] filter = {"*.csv;*.tsv"};
        // Scheduled before the blocking call, so the timer finds the "Open data" shell while
        // openFileSystemSelector runs its modal loop.
        ScreenDriver driver = ScreenDriver.onShell("Open data", shell -> {
            Tree tree = ScreenDriver.find(shell, Tree.class).get(0);
            // The last selector argument names B.CSV, so the tree opens with that file already
            // selected and OK enabled.
            assertEquals(folder.resolve("B.CSV"), ((DBNPathBase) tree.getSelection()[0].getData()).getPath());
            assertTrue(ScreenDriver.button(shell, "OK").isEnabled());
            TreeItem item = expand(shell, folder);
            assertEquals(List.of("B.CSV", "a.csv", "sub"), Arrays.stream(item.getItems()).map(TreeItem::getText).toList());
            // Selecting the first top-level node disables OK; selecting a.csv, second in the
            // listed order, enables it again.
            select(tree.getItems()[0]);
            assertFalse(ScreenDriver.button(shell, "OK").isEnabled());
            select(item.getItems()[1]);
            assertTrue(ScreenDriver.button(shell, "OK").isEnabled());
            ScreenDriver.press(shell, "OK");
        });
        // The returned node is the one chosen in the dialog (a.csv), not the initial B.CSV.
        assertEquals(picked, ui.openFileSystemSelector("Open data", false, SWT.OPEN, false, filter, folder.resolve("B.CSV").toString()).getPath());
        driver.verify();

        // Pressing Cancel makes the selector return null; a null initial path still opens the
        // dialog.
        driver = ScreenDriver.onShell("Open data", shell -> ScreenDriver.press(shell, "Cancel"));
        assertNull(ui.openFileSystemSelector("Open data", false, SWT.OPEN, false, filter, null));
        driver.verify();
    }

    @Test
    void withoutAShellNothingOpens() {
        // With the only test shell disposed, the selector returns null at once; no driver is
        // scheduled, so a dialog opening here would block the test.
        window.dispose();
        assertNull(ui.openFileSystemSelector("Open data", false, SWT.OPEN, false, null, null));
    }

    @Test
    void withoutMultiFsItTellsRemoteFileSystemsAreUnavailable() {
        // The product's feature set is changed in place and restored in finally, so later tests
        // still see multi-fs.
        Set<String> features = ApplicationRegistry.getInstance().getApplication().getProductFeatures();
        features.remove("multi-fs");
        try {
            openExpecting("Remote file systems unavailable", "Remote file systems are not available in this edition.");
        } finally {
            features.add("multi-fs");
        }
    }

    // No service to set up remote file systems is registered, so the selector gives up.
    @Test
    void withoutFileSystemsItTellsTheyCannotBeConfigured() {
        // The live list behind the explorer's file systems node is emptied and refilled from a
        // copy in finally; the copy is taken first because clear() empties the list that
        // fileSystems refers to.
        List<DBNFileSystem> fileSystems = FileSystemExplorerView.getFileSystemsNode().getFileSystems();
        List<DBNFileSystem> saved = List.copyOf(fileSystems);
        fileSystems.clear();
        try {
            openExpecting("External file systems not supported", "No external file systems are configured, and Renritor Advanced cannot configure them.");
        } finally {
            fileSystems.addAll(saved);
        }
    }

    /**
     * The driver checks that some label in the titled dialog carries exactly the message, then
     * presses OK; the selector must then return null.
     */
    private void openExpecting(String title, String message) {
        ScreenDriver driver = ScreenDriver.onShell(title, shell -> {
            assertTrue(ScreenDriver.find(shell, Label.class).stream().anyMatch(l -> message.equals(l.getText())));
            ScreenDriver.press(shell, "OK");
        });
        assertNull(ui.openFileSystemSelector("Open data", false, SWT.OPEN, false, null, null));
        driver.verify();
    }

    /**
     * Expands the tree as a user does, from the local file system down to the path.
     */
    private static TreeItem expand(Shell shell, Path path) {
        // The names to follow are "Local", the root, then each path element; for /tmp/x/data that
        // is Local, /, tmp, x, data. setExpanded sends no Expand event, so each level's Expand
        // listeners are notified by hand first, as a user's click would trigger them.
        Tree tree = ScreenDriver.find(shell, Tree.class).get(0);
        List<String> names = new ArrayList<>(List.of("Local", path.getRoot().toString()));
        path.forEach(name -> names.add(name.toString()));
        TreeItem item = null;
        for (String name : names) {
            // orElseThrow fails the test when a level has no child with the expected name.
            item = Arrays.stream(item == null ? tree.getItems() : item.getItems()).filter(i -> name.equals(i.getText())).findFirst().orElseThrow();
            notify(item, SWT.Expand);
            item.setExpanded(true);
        }
        return item;
    }

    private static void select(TreeItem item) {
        // setSelection sends no Selection event, so the event is sent by hand for listeners such
        // as the one that updates the OK button.
        item.getParent().setSelection(item);
        notify(item, SWT.Selection);
    }

    private static void notify(TreeItem item, int type) {
        Event event = new Event();
        // Listeners read the affected tree item from the event's item field.
        event.item = item;
        item.getParent().notifyListeners(type, event);
    }
}
