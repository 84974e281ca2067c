/*
 * Action bar advisor that keeps the base actions and cool bar and adds an Open Perspective submenu
 * to the Window menu. The submenu lists the perspective shortlist of the window being configured.
 * isShowAltHelp is overridden to return false.
 */
package com.renritor.application;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ContributionItemFactory;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;
import org.jkiss.dbeaver.ui.app.standalone.ApplicationActionBarAdvisor;

public class EnterpriseActionBarAdvisor extends ApplicationActionBarAdvisor {

    public EnterpriseActionBarAdvisor(IActionBarConfigurer configurer) {
        super(configurer);
    }

    /**
     * Returning false turns off whatever option isShowAltHelp gates in the base advisor.
     */
    protected boolean isShowAltHelp() {
        return false;
    }

    @Override
    protected void makeActions(IWorkbenchWindow window) {
        super.makeActions(window);
    }

    @Override
    protected void fillMenuBar(IMenuManager menuBar) {
        super.fillMenuBar(menuBar);

        // super.fillMenuBar must run first because it builds the Window menu, which this cast
        // expects to be a MenuManager.
        MenuManager windowMenu = (MenuManager) menuBar.find(IWorkbenchActionConstants.M_WINDOW);

        String openText = IDEWorkbenchMessages.Workbench_openPerspective;
        // The submenu is labelled with the workbench's Open Perspective text and registered under
        // the id openPerspective.
        MenuManager changePerspMenuMgr = new MenuManager(openText, "openPerspective"); //$NON-NLS-1$

        // The perspective shortlist is bound to the window whose menu bar this is.
        IContributionItem changePerspMenuItem = ContributionItemFactory.PERSPECTIVES_SHORTLIST
            .create(getActionBarConfigurer().getWindowConfigurer().getWindow());
        changePerspMenuMgr.add(changePerspMenuItem);

        // Placed before the item with id perspective, so the base Window menu must already contain
        // that id.
        windowMenu.insertBefore("perspective", changePerspMenuMgr);
    }

    @Override
    protected void fillCoolBar(ICoolBarManager coolBar) {
        super.fillCoolBar(coolBar);
    }

}
