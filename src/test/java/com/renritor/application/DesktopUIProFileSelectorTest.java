package com.renritor.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jkiss.dbeaver.model.impl.app.ApplicationRegistry;
import org.jkiss.dbeaver.model.navigator.fs.DBNFileSystem;
import org.jkiss.dbeaver.model.navigator.fs.DBNFileSystems;
import org.jkiss.dbeaver.model.navigator.fs.DBNPathBase;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.navigator.project.FileSystemExplorerView;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DesktopUIProFileSelectorTest {

    private static DesktopUIPro ui;
    private Shell window;

    @BeforeAll
    static void start(@TempDir Path workspace) throws Exception {
        ScreenDriver.startDesktop(workspace);
        ui = (DesktopUIPro) DBWorkbench.getPlatformUI();
    }

    @BeforeEach
    void openWindow() {
        window = new Shell(ScreenDriver.display());
        window.setText("Main");
    }

    @AfterEach
    void closeWindow() {
        window.dispose();
    }

    /**
     * The tree holds folders and the files the extension filter lets through; OK gives the picked
     * file, Cancel gives nothing.
     */
    @Test
    void picksAFileThroughTheExtensionFilter(@TempDir Path temp) throws Exception {
        Path folder = Files.createDirectories(temp.toRealPath().resolve("data"));
        Path picked = Files.writeString(folder.resolve("a.csv"), "x");
        Files.writeString(folder.resolve("B.CSV"), "x");
        Files.writeString(folder.resolve("c.txt"), "x");
        Files.writeString(folder.resolve("README"), "x");
        Files.writeString(Files.createDirectories(folder.resolve("sub")).resolve("d.bin"), "x");
        String[] filter = {"*.csv;*.tsv"};

        ScreenDriver driver = ScreenDriver.onShell("Open data", shell -> {
            TreeItem item = walk(shell.getDisplay(), ScreenDriver.find(shell, Tree.class).get(0), folder);
            assertEquals(List.of("B.CSV", "a.csv", "sub"), names(item.getItems()));
            Button ok = ScreenDriver.find(shell, Button.class).stream().filter(b -> b.getText().equals("OK")).findFirst().orElseThrow();
            assertFalse(ok.isEnabled(), "nothing picked yet");
            select(item.getItems()[1]);
            assertTrue(ok.isEnabled());
            ScreenDriver.press(shell, "OK");
        });
        DBNPathBase result = ui.openFileSystemSelector("Open data", false, SWT.OPEN, false, filter, picked.toString());
        driver.verify();
        assertEquals(picked, result.getPath());

        driver = ScreenDriver.onShell("Open data", shell -> {
            select(walk(shell.getDisplay(), ScreenDriver.find(shell, Tree.class).get(0), picked));
            ScreenDriver.press(shell, "Cancel");
        });
        assertNull(ui.openFileSystemSelector("Open data", false, SWT.OPEN, false, filter, null));
        driver.verify();
    }

    @Test
    void withoutAShellNothingOpens() {
        window.dispose();
        assertNull(ui.openFileSystemSelector("Open data", false, SWT.OPEN, false, null, null));
        assertEquals(0, ScreenDriver.display().getShells().length);
    }

    @Test
    void withoutMultipleFileSystemsItTellsTheyAreUnavailable() {
        Set<String> features = ApplicationRegistry.getInstance().getApplication().getProductFeatures();
        features.remove("multi-fs");
        try {
            assertNull(openExpectingMessage("Remote file systems unavailable", "Remote file systems are not available in this edition."));
        } finally {
            features.add("multi-fs");
        }
    }

    /**
     * The host's services offer no remote file system set-up, so the selector gives up.
     */
    @Test
    void withoutFileSystemsItTellsTheyCannotBeConfigured() {
        List<DBNFileSystem> fileSystems = FileSystemExplorerView.getFileSystemsNode().getFileSystems();
        List<DBNFileSystem> saved = List.copyOf(fileSystems);
        fileSystems.clear();
        try {
            assertNull(openExpectingMessage("External file systems not supported",
                "No external file systems are configured, and Renritor Advanced cannot configure them."));
        } finally {
            fileSystems.addAll(saved);
        }
    }

    private DBNPathBase openExpectingMessage(String title, String message) {
        ScreenDriver driver = ScreenDriver.onShell(title, shell -> {
            assertTrue(ScreenDriver.find(shell, Label.class).stream().anyMatch(l -> message.equals(l.getText())));
            ScreenDriver.press(shell, "OK");
        });
        DBNPathBase result = ui.openFileSystemSelector("Open data", false, SWT.OPEN, false, null, null);
        driver.verify();
        return result;
    }

    /**
     * Expands the tree as the user does, from the local file system down to the path's item.
     */
    private static TreeItem walk(org.eclipse.swt.widgets.Display display, Tree tree, Path path) {
        TreeItem item = find(tree.getItems(), "Local");
        item = open(tree, item, path.getRoot().toString());
        for (Path name : path) {
            item = open(tree, item, name.toString());
        }
        expand(tree, item);
        return item;
    }

    private static TreeItem open(Tree tree, TreeItem parent, String name) {
        expand(tree, parent);
        return find(parent.getItems(), name);
    }

    private static void expand(Tree tree, TreeItem item) {
        Event event = new Event();
        event.item = item;
        tree.notifyListeners(SWT.Expand, event);
        item.setExpanded(true);
    }

    private static TreeItem find(TreeItem[] items, String name) {
        return Arrays.stream(items).filter(i -> name.equals(i.getText())).findFirst()
            .orElseThrow(() -> new AssertionError("No " + name + " in " + names(items)));
    }

    private static void select(TreeItem item) {
        item.getParent().setSelection(item);
        Event event = new Event();
        event.item = item;
        item.getParent().notifyListeners(SWT.Selection, event);
    }

    private static List<String> names(TreeItem[] items) {
        return Arrays.stream(items).map(TreeItem::getText).toList();
    }
}
