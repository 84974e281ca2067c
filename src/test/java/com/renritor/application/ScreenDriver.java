/*
 * Starts the program for UI tests and acts on modal screens. onShell and onMessageBox return a
 * driver after setting a 50 ms timer that polls the display for the screen, runs the given action
 * once it is found, and records the outcome. Callers must create the driver before the blocking
 * call that opens the screen, then call verify() after that call returns. The remaining helpers
 * find controls recursively, look up buttons by label without mnemonic ampersands, and press them
 * by sending a Selection event.
 */
package com.renritor.application;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.Converter;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.dbeaver.ui.app.standalone.DBeaverLauncher;

/**
 * Drives the modal screens of the program: while open() blocks, a timer finds the screen and acts
 * on it; a failed action closes it.
 */
public class ScreenDriver {
    /**
     * Polling stops 10 s after scheduling; if no screen showed by then, failure keeps its initial
     * value.
     */
    private static final int TIMEOUT = 10_000;

    /**
     * Starts as a failure so verify reports a screen that never appeared; cleared only when the
     * action completes without throwing.
     */
    private Throwable failure = new AssertionError("No screen opened");

    public static DBeaverApplicationPro startDesktop(Path workspace) throws Exception {
        // Creates the General folder in the workspace before launch.
        Files.createDirectories(workspace.resolve("General"));
        return (DBeaverApplicationPro) DBeaverLauncher.start(null, workspace.toString(), false);
    }

    public static Display display() {
        return Display.getDefault();
    }

    public static ScreenDriver onShell(String title, Consumer<Shell> action) {
        // Matches only visible shells whose title is exactly the given one; the first such shell
        // is used.
        return schedule(() -> Arrays.stream(display().getShells()).filter(s -> s.isVisible() && title.equals(s.getText())).findFirst().orElse(null), action);
    }

    // The native message box is no SWT shell: the display holds it as its modal dialog.
    public static ScreenDriver onMessageBox(Consumer<MessageBox> action) {
        return schedule(() -> hidden(Display.class, "modalDialog", display()) instanceof MessageBox box ? box : null, action);
    }

    // Answers the native message box as its OK button does (GTK_RESPONSE_OK).
    public static void pressOk(MessageBox box) {
        OS.g_signal_emit_by_name((Long) hidden(MessageBox.class, "handle", box), Converter.javaStringToCString("response"), -5L);
    }

    /**
     * Reads a non-public field by reflection; a missing or inaccessible field becomes an
     * IllegalStateException.
     */
    private static Object hidden(Class<?> type, String field, Object owner) {
        try {
            Field hidden = type.getDeclaredField(field);
            hidden.setAccessible(true);
            return hidden.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> ScreenDriver schedule(Supplier<Object> finder, Consumer<T> action) {
        ScreenDriver driver = new ScreenDriver();
        long deadline = System.currentTimeMillis() + TIMEOUT;
        // A one-element array lets the lambda refer to itself and re-arm its own timer.
        Runnable[] poll = new Runnable[1];
        poll[0] = () -> {
            Object screen = finder.get();
            if (screen == null) {
                if (System.currentTimeMillis() < deadline) {
                    // Re-arms every 50 ms until the deadline, then gives up silently and leaves
                    // failure set.
                    display().timerExec(50, poll[0]);
                }
                return;
            }
            try {
                action.accept((T) screen);
                driver.failure = null;
            } catch (Throwable e) {
                // The failure is kept and the screen closed (a shell disposed, a message box
                // answered OK) so the blocking open returns and verify can report it.
                driver.failure = e;
                if (screen instanceof Shell shell) {
                    shell.dispose();
                } else {
                    pressOk((MessageBox) screen);
                }
            }
        };
        display().timerExec(50, poll[0]);
        return driver;
    }

    public void verify() {
        if (failure != null) {
            // Errors, assertion failures among them, are rethrown as they are; any other throwable
            // is wrapped in an AssertionError.
            throw failure instanceof Error e ? e : new AssertionError(failure);
        }
    }

    /**
     * Depth-first, so a parent is listed before the controls nested in it.
     */
    public static <T extends Control> List<T> find(Composite parent, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Composite composite) {
                found.addAll(find(composite, type));
            }
        }
        return found;
    }

    public static Button button(Shell shell, String label) {
        // Ampersands are removed so "Close" matches "&Close"; orElseThrow fails when no button has
        // the label.
        return find(shell, Button.class).stream().filter(b -> label.equals(b.getText().replace("&", ""))).findFirst().orElseThrow();
    }

    public static void press(Shell shell, String label) {
        button(shell, label).notifyListeners(SWT.Selection, null);
    }
}
