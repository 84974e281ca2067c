/*
 * Extends the standalone action bar advisor so that the Window menu gains an "Open Perspective"
 * submenu; action creation and the cool bar are left to the base class. fillMenuBar lets the base
 * class build the whole menu bar first, then looks up the Window menu by its standard id and
 * inserts the perspective shortlist ahead of the item with id "perspective".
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

public class ApplicationActionBarAdvisorPro extends ApplicationActionBarAdvisor {

    public ApplicationActionBarAdvisorPro(IActionBarConfigurer configurer) {
        super(configurer);
    }

    /**
     * Always answers false, so the alternative help option is switched off for this edition.
     */
    protected boolean isShowAltHelp() {
        return false;
    }

    @Override
    protected void makeActions(final IWorkbenchWindow window) {
        super.makeActions(window);
    }

    @Override
    protected void fillMenuBar(IMenuManager menuBar) {
        super.fillMenuBar(menuBar);

        // The cast assumes the base menu bar already holds a Window menu built as a MenuManager;
        // if find returns null, the insertBefore call below fails with a NullPointerException.
        MenuManager windowMenu = (MenuManager) menuBar.find(IWorkbenchActionConstants.M_WINDOW);
        {
            final String openText = IDEWorkbenchMessages.Workbench_openPerspective;
            MenuManager changePerspMenuMgr = new MenuManager(openText, "openPerspective");
            // The perspective shortlist belongs to the workbench window whose menu bar this is.
            IContributionItem changePerspMenuItem = ContributionItemFactory.PERSPECTIVES_SHORTLIST.create(getActionBarConfigurer().getWindowConfigurer().getWindow());
            changePerspMenuMgr.add(changePerspMenuItem);
            // JFace rejects insertBefore when no item carries the anchor id, so the base Window
            // menu must already contain an entry with id "perspective".
            windowMenu.insertBefore("perspective", changePerspMenuMgr);
        }
    }

    @Override
    protected void fillCoolBar(ICoolBarManager coolBar) {
        super.fillCoolBar(coolBar);
    }

}
