// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.ui;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.runtime.DBRRunnableWithReturn;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;

public class UIUtils {
    public static Display getDisplay() {
        Display display = Display.getCurrent();
        return display != null ? display : Display.getDefault();
    }

    public static void syncExec(Runnable runnable) {
        getDisplay().syncExec(runnable);
    }

    public static void asyncExec(Runnable runnable) {
        getDisplay().asyncExec(runnable);
    }

    public static IWorkbenchWindow getActiveWorkbenchWindow() {
        return PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getActiveWorkbenchWindow() : null;
    }

    /**
     * The active shell of the UI thread's display, else its first open shell; null with no display
     * or no shell.
     */
    public static Shell getActiveWorkbenchShell() {
        Display display = Display.getCurrent();
        if (display == null) {
            return null;
        }
        Shell shell = display.getActiveShell();
        if (shell == null && display.getShells().length > 0) {
            shell = display.getShells()[0];
        }
        return shell;
    }

    /**
     * Asks on the UI thread; true when the first button is chosen.
     */
    public static boolean confirmAction(Shell shell, String title, String message, DBPImage image, String[] buttons) {
        boolean[] result = new boolean[1];
        syncExec(() -> result[0] = new MessageDialog(shell, title, null, message, MessageDialog.WARNING, 0, buttons).open() == 0);
        return result[0];
    }

    public static void showMessageBox(Shell shell, String title, String message, int style) {
        MessageBox box = new MessageBox(shell, style | SWT.OK);
        box.setText(title);
        box.setMessage(message);
        box.open();
    }

    public static <T> T runWithMonitor(DBRRunnableWithReturn<T> runnable) throws DBException {
        return runnable.runTask(new VoidProgressMonitor());
    }

    public static void openWebBrowser(String url) {
        Program.launch(url);
    }

    public static int getFontHeight(Control control) {
        GC gc = new GC(control);
        try {
            return gc.getFontMetrics().getHeight();
        } finally {
            gc.dispose();
        }
    }

    public static Label createLabel(Composite parent, String text) {
        Label label = new Label(parent, SWT.NONE);
        label.setText(text);
        return label;
    }

    public static Composite createPlaceholder(Composite parent, int columns) {
        Composite placeholder = new Composite(parent, SWT.NONE);
        placeholder.setLayout(new GridLayout(columns, false));
        return placeholder;
    }

    public static Button createRadioButton(Composite parent, String text, Object data, SelectionListener listener) {
        Button button = new Button(parent, SWT.RADIO);
        button.setText(text);
        button.setData(data);
        button.addSelectionListener(listener);
        return button;
    }

    public static Link createInfoLink(Composite parent, String text, Runnable action) {
        Link link = new Link(parent, SWT.NONE);
        link.setText(text);
        link.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        link.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> action.run()));
        return link;
    }

    public static Composite createTitledComposite(Composite parent, String title, int columns, int layoutStyle) {
        return createControlGroup(parent, title, columns, layoutStyle, 0);
    }

    public static Composite createControlGroup(Composite parent, String title, int columns, int layoutStyle, int widthHint) {
        Group group = new Group(parent, SWT.NONE);
        group.setText(title);
        group.setLayout(new GridLayout(columns, false));
        GridData gridData = new GridData(layoutStyle);
        if (widthHint > 0) {
            gridData.widthHint = widthHint;
        }
        group.setLayoutData(gridData);
        return group;
    }
}
