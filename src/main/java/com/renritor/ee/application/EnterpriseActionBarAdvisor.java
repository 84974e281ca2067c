/*
 * Action bar advisor that keeps the inherited actions and cool bar, turns off the alternate help
 * option, and adds an "Open Perspective" submenu to the Window menu. That submenu holds the
 * perspective shortlist for this window and is placed before the "perspective" item of the menu
 * the base class built.
 */
package com.renritor.ee.application;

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

    @Override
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

        // The Window menu comes from super.fillMenuBar, which must run first; the cast expects a
        // MenuManager there.
        MenuManager windowMenu = (MenuManager) menuBar.find(IWorkbenchActionConstants.M_WINDOW);

        String openText = IDEWorkbenchMessages.Workbench_openPerspective;
        MenuManager changePerspMenuMgr = new MenuManager(openText, "openPerspective"); //$NON-NLS-1$
        // The shortlist is built for the workbench window whose menu bar this is.
        IContributionItem changePerspMenuItem = ContributionItemFactory.PERSPECTIVES_SHORTLIST.create(getActionBarConfigurer().getWindowConfigurer().getWindow());
        changePerspMenuMgr.add(changePerspMenuItem);
        // The submenu goes in front of the item with ID "perspective" in the Window menu.
        windowMenu.insertBefore("perspective", changePerspMenuMgr);
    }

    @Override
    protected void fillCoolBar(ICoolBarManager coolBar) {
        super.fillCoolBar(coolBar);
    }

}
