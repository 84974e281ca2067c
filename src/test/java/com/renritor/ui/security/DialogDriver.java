package com.renritor.ui.security;

import com.renritor.application.ScreenDriver;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Drives a real dialog while the code under test blocks in its open(): the action runs on the UI
 * thread once a visible shell with the title shows up (tried for 10 seconds).
 */
public class DialogDriver {

    /**
     * Call this before the call that opens and blocks. The polling runs on the UI thread inside
     * the dialog's own event loop. It makes 200 tries 50 ms apart, about 10 seconds.
     */
    public static void onDialog(String title, Consumer<Shell> action) {
        Display display = Display.getDefault();
        // The array lets the lambda reschedule itself.
        Runnable[] attempt = new Runnable[1];
        int[] tries = {200};
        attempt[0] = () -> {
            for (Shell shell : display.getShells()) {
                // A shell that is created but not yet open is skipped until it becomes visible.
                if (shell.isVisible() && title.equals(shell.getText())) {
                    action.accept(shell);
                    return;
                }
            }
            // When the tries run out nothing is reported, and the blocked call under test stays
            // open.
            if (--tries[0] > 0) {
                display.timerExec(50, attempt[0]);
            }
        };
        display.timerExec(50, attempt[0]);
    }

    // Fills the text fields in order and presses the button whose data (JFace's id) is buttonId
    public static void enter(Shell shell, int buttonId, String... values) {
        List<Text> texts = find(shell, Text.class);
        // More values than text fields throws IndexOutOfBoundsException. With fewer values, the
        // remaining fields keep their text.
        for (int i = 0; i < values.length; i++) {
            texts.get(i).setText(values[i]);
        }
        // With no button carrying that id this throws NoSuchElementException. Notifying Selection
        // stands in for a click.
        find(shell, Button.class).stream().filter(b -> Integer.valueOf(buttonId).equals(b.getData())).findFirst()
            .orElseThrow().notifyListeners(SWT.Selection, null);
    }

    public static String labels(Shell shell) {
        // The labels are joined in widget order with "|", for example "Set it|Password:|Confirm
        // password:".
        return String.join("|", find(shell, Label.class).stream().map(Label::getText).toList());
    }

    public static <T extends Control> List<T> find(Composite parent, Class<T> type) {
        return ScreenDriver.find(parent, type);
    }
}
