// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.ui.navigator.dialogs;

import java.util.Arrays;
import java.util.function.Predicate;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.navigator.DBNNode;
import org.jkiss.dbeaver.model.navigator.fs.DBNPathBase;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;

/**
 * A tree of navigator nodes to pick one from. Nodes with children are always shown; a leaf is
 * shown when its name passes the filter. OK is enabled for a node of one of the result types.
 */
public class ObjectBrowserDialog extends Dialog {
    private final String title;
    private final DBNNode rootNode;
    private final DBNNode selectedNode;
    private final Class<?>[] resultTypes;
    private final Predicate<String> nameFilter;
    private TreeViewer viewer;
    private DBNNode result;

    private ObjectBrowserDialog(Shell shell, String title, DBNNode rootNode, DBNNode selectedNode, Class<?>[] resultTypes, Predicate<String> nameFilter) {
        super(shell);
        this.title = title;
        this.rootNode = rootNode;
        this.selectedNode = selectedNode;
        this.resultTypes = resultTypes;
        this.nameFilter = nameFilter;
    }

    /**
     * allowedTypes and leafTypes are ignored in this stub, while DBeaver's dialog uses them to
     * limit which nodes the tree shows and which count as leaves.
     */
    public static DBNNode selectObject(Shell shell, String title, DBNNode rootNode, DBNNode selectedNode, Class<?>[] allowedTypes, Class<?>[] resultTypes, Class<?>[] leafTypes, Predicate<String> nameFilter) {
        ObjectBrowserDialog dialog = new ObjectBrowserDialog(shell, title, rootNode, selectedNode, resultTypes, nameFilter);
        return dialog.open() == IDialogConstants.OK_ID ? dialog.result : null;
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(title);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        viewer = new TreeViewer(composite, SWT.SINGLE | SWT.BORDER);
        GridData gridData = new GridData(GridData.FILL_BOTH);
        gridData.widthHint = 400;
        gridData.heightHint = 300;
        viewer.getControl().setLayoutData(gridData);
        viewer.setLabelProvider(new LabelProvider());
        viewer.setContentProvider(new ITreeContentProvider() {
            @Override
            public Object[] getElements(Object input) {
                return getChildren(input);
            }

            @Override
            public Object[] getChildren(Object parentElement) {
                return Arrays.stream(childrenOf((DBNNode) parentElement))
                    .filter(node -> childrenOf(node).length > 0 || nameFilter == null || nameFilter.test(node.getNodeName()))
                    .toArray();
            }

            @Override
            public Object getParent(Object element) {
                return element instanceof DBNPathBase node ? node.getParentNode() : null;
            }

            @Override
            public boolean hasChildren(Object element) {
                return childrenOf((DBNNode) element).length > 0;
            }
        });
        viewer.setInput(rootNode);
        viewer.addSelectionChangedListener(event -> {
            Object element = viewer.getStructuredSelection().getFirstElement();
            result = Arrays.stream(resultTypes).anyMatch(type -> type.isInstance(element)) ? (DBNNode) element : null;
            getButton(IDialogConstants.OK_ID).setEnabled(result != null);
        });
        return composite;
    }

    @Override
    protected Control createContents(Composite parent) {
        Control contents = super.createContents(parent);
        getButton(IDialogConstants.OK_ID).setEnabled(false);
        if (selectedNode != null) {
            viewer.setSelection(new StructuredSelection(selectedNode), true);
        }
        return contents;
    }

    private static DBNNode[] childrenOf(DBNNode node) {
        try {
            return node.getChildren(new VoidProgressMonitor());
        } catch (DBException e) {
            return new DBNNode[0];
        }
    }
}
