package com.renritor.application;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.Converter;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.dbeaver.ui.app.standalone.DBeaverLauncher;

/**
 * Starts the desktop program in-process and drives the modal screens it opens: the UI thread
 * blocks in open() while a timer looks for the screen, acts on it and closes it when the action
 * fails or the screen never comes.
 */
public class ScreenDriver {
    private static final int STEP = 50;
    private static final int TIMEOUT = 10_000;
    private static final long GTK_RESPONSE_OK = -5;

    private Throwable failure;
    private boolean done;

    public static DBeaverApplicationPro startDesktop(Path workspace) throws Exception {
        Files.createDirectories(workspace.resolve("General"));
        return (DBeaverApplicationPro) DBeaverLauncher.start(null, workspace.toString(), false);
    }

    public static Display display() {
        return Display.getDefault();
    }

    /**
     * Acts on the visible shell titled so once it opens.
     */
    public static ScreenDriver onShell(String title, Consumer<Shell> action) {
        return schedule(() -> Arrays.stream(display().getShells()).filter(s -> s.isVisible() && title.equals(s.getText())).findFirst().orElse(null), action);
    }

    /**
     * Acts on the native message box (not an SWT shell) the display runs as its modal dialog.
     */
    public static ScreenDriver onMessageBox(Consumer<MessageBox> action) {
        return schedule(() -> {
            try {
                Method modal = Display.class.getDeclaredMethod("getModalDialog");
                modal.setAccessible(true);
                Dialog dialog = (Dialog) modal.invoke(display());
                return dialog instanceof MessageBox ? dialog : null;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }, action);
    }

    /**
     * Answers the native message box as its OK button does.
     */
    public static void pressOk(MessageBox box) {
        try {
            Field handle = MessageBox.class.getDeclaredField("handle");
            handle.setAccessible(true);
            OS.g_signal_emit_by_name(handle.getLong(box), Converter.javaStringToCString("response"), GTK_RESPONSE_OK);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> ScreenDriver schedule(java.util.function.Supplier<Object> finder, Consumer<T> action) {
        ScreenDriver driver = new ScreenDriver();
        Runnable[] poll = new Runnable[1];
        long deadline = System.currentTimeMillis() + TIMEOUT;
        poll[0] = () -> {
            Object screen = finder.get();
            if (screen == null && System.currentTimeMillis() < deadline) {
                display().timerExec(STEP, poll[0]);
                return;
            }
            try {
                if (screen == null) {
                    throw new AssertionError("No screen opened in " + TIMEOUT + " ms");
                }
                action.accept((T) screen);
            } catch (Throwable e) {
                driver.failure = e;
                if (screen instanceof Shell shell) {
                    shell.dispose();
                } else if (screen instanceof MessageBox box) {
                    pressOk(box);
                }
            }
            driver.done = true;
        };
        display().timerExec(STEP, poll[0]);
        return driver;
    }

    /**
     * Fails with what went wrong on the screen, or when the screen was never handled.
     */
    public void verify() {
        if (failure instanceof RuntimeException e) {
            throw e;
        } else if (failure instanceof Error e) {
            throw e;
        } else if (!done) {
            throw new AssertionError("The screen was not handled");
        }
    }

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

    /**
     * The button labels without their mnemonics.
     */
    public static List<String> buttons(Shell shell) {
        return find(shell, Button.class).stream().map(b -> b.getText().replace("&", "")).toList();
    }

    public static void press(Shell shell, String label) {
        Button button = find(shell, Button.class).stream().filter(b -> label.equals(b.getText().replace("&", ""))).findFirst()
            .orElseThrow(() -> new AssertionError("No button " + label));
        button.notifyListeners(SWT.Selection, null);
    }
}
