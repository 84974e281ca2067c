// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.ui.app.standalone;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * The main menu: a Window menu with the "perspective" group.
 */
public class ApplicationActionBarAdvisor extends ActionBarAdvisor {
    public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
        super(configurer);
    }

    protected boolean isShowAltHelp() {
        return true;
    }

    @Override
    protected void makeActions(IWorkbenchWindow window) {
    }

    @Override
    protected void fillMenuBar(IMenuManager menuBar) {
        // Only a Window menu here; DBeaver also builds other menus.
        MenuManager windowMenu = new MenuManager("&Window", IWorkbenchActionConstants.M_WINDOW);
        windowMenu.add(new GroupMarker("perspective"));
        menuBar.add(windowMenu);
    }

    @Override
    protected void fillCoolBar(ICoolBarManager coolBar) {
    }
}
