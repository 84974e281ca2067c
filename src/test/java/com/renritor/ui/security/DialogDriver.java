package com.renritor.ui.security;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Drives a real dialog from the UI thread while the code under test blocks in its open(): the
 * action runs once a visible shell with the given title shows up (tried for about 10 seconds).
 */
public class DialogDriver {

    public static void onDialog(String title, Consumer<Shell> action) {
        Display display = Display.getDefault();
        Runnable[] attempt = new Runnable[1];
        int[] tries = {200};
        attempt[0] = () -> {
            for (Shell shell : display.getShells()) {
                if (shell.isVisible() && title.equals(shell.getText())) {
                    action.accept(shell);
                    return;
                }
            }
            if (--tries[0] > 0) {
                display.timerExec(50, attempt[0]);
            }
        };
        display.timerExec(50, attempt[0]);
    }

    /**
     * Fills the text fields of the shell in order.
     */
    public static void type(Shell shell, String... values) {
        List<Text> texts = find(shell, Text.class);
        for (int i = 0; i < values.length; i++) {
            texts.get(i).setText(values[i]);
        }
    }

    /**
     * Presses the dialog button of the given id (JFace keeps the id as the button's data).
     */
    public static void press(Shell shell, int buttonId) {
        for (Button button : find(shell, Button.class)) {
            if (Integer.valueOf(buttonId).equals(button.getData())) {
                button.notifyListeners(SWT.Selection, new Event());
                return;
            }
        }
        throw new AssertionError("No button " + buttonId + " in " + shell.getText());
    }

    public static List<String> labels(Shell shell) {
        return find(shell, Label.class).stream().map(Label::getText).toList();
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
}
