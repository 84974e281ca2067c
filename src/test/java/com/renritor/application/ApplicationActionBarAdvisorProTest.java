/*
 * Checks that ApplicationActionBarAdvisorPro fills the Window menu using the window given by the
 * window configurer, with no active window available. Each workbench part is a dynamic proxy that
 * answers fixed values by method name. The Window menu must hold an openPerspective submenu with
 * one item, followed by a perspective item, and nothing else.
 */
package com.renritor.application;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.junit.jupiter.api.Test;

class ApplicationActionBarAdvisorProTest {

    @Test
    void windowMenuGetsOpenPerspectiveForItsOwnWindowBeforeAnyWindowIsActive() {
        MenuManager menuBar = new MenuManager();
        // The window answers only getWorkbench. The workbench answers every call with null,
        // including any request for an active window.
        IWorkbenchWindow window = answering(IWorkbenchWindow.class, Map.of("getWorkbench", answering(IWorkbench.class, Map.of())));
        IWorkbenchWindowConfigurer windowConfigurer = answering(IWorkbenchWindowConfigurer.class, Map.of("getWindow", window));
        // FILL_MENU_BAR asks the advisor to fill only the menu bar, which the configurer supplies
        // as menuBar.
        new ApplicationActionBarAdvisorPro(answering(IActionBarConfigurer.class,
            Map.of("getWindowConfigurer", windowConfigurer, "getMenuManager", menuBar))).fillActionBars(ActionBarAdvisor.FILL_MENU_BAR);

        MenuManager windowMenu = (MenuManager) menuBar.find(IWorkbenchActionConstants.M_WINDOW);
        // Checks both the order and the count: openPerspective first, then perspective.
        assertEquals(List.of("openPerspective", "perspective"), Arrays.stream(windowMenu.getItems()).map(IContributionItem::getId).toList());
        assertEquals(1, ((MenuManager) windowMenu.find("openPerspective")).getItems().length);
    }

    // The workbench window parts that the advisor asks for: each method answers its named value, or null
    private static <T> T answering(Class<T> type, Map<String, Object> answers) {
        // equals and hashCode use identity, so a proxy equals only itself. An unmapped method with
        // a primitive return type would throw NullPointerException, because it gets null.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
            (proxy, method, args) -> method.getName().equals("equals") ? proxy == args[0]
                : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : answers.get(method.getName())));
    }
}
