/*
 * Drives the license promo toolbar command. Running it opens the product's purchase URL, and the
 * element updater relabels the button as purchase or extend according to the active embedded
 * license. After the first relabel, a deferred pass on the UI thread toggles the visibility of
 * each item in the promo toolbar so that the changed text gets laid out again. A static flag
 * shared by all instances makes that pass run at most once per class load.
 */
package com.renritor.application.ui;

import com.renritor.application.internal.AdvancedAppMessages;
import com.renritor.lm.api.LMException;
import com.renritor.lm.api.LMLicense;
import com.renritor.lm.api.LMLicenseType;
import com.renritor.model.license.app.LMAppUtils;
import com.renritor.model.license.embedded.LicenseServiceEmbedded;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.e4.ui.model.application.ui.MElementContainer;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimBar;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimElement;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.menus.UIElement;
import org.jkiss.dbeaver.ui.ShellUtils;
import org.jkiss.dbeaver.ui.UIUtils;

public class LicensePromoHandler extends AbstractHandler implements IElementUpdater {

    /**
     * Element id of the top-trim toolbar whose items get relaid; it must match the id used in the
     * workbench model.
     */
    private static final String DBEAVER_PRO_TOOLBAR = "dbeaver-pro";
    /**
     * Set on the first successful relabel and never reset, so only one relayout is ever scheduled.
     */
    private static boolean updated;

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // The URL comes from the productPurchaseURL property of the running product definition.
        ShellUtils.launchProgram(Platform.getProduct().getProperty("productPurchaseURL"));
        return null;
    }

    @Override
    public void updateElement(UIElement element, Map parameters) {
        // Any other license service type leaves the element exactly as declared.
        if (LMAppUtils.getLicenseService() instanceof LicenseServiceEmbedded service) {
            LMLicense license;
            try {
                // A lookup error or a missing license returns early, leaving the label unchanged
                // and no relayout scheduled.
                license = service.getActiveProductLicense(false);
            } catch (LMException ignored) {
                return;
            }
            if (license == null) {
                return;
            }
            LMLicenseType type = license.getLicenseType();
            // Trial and EAP licenses get the purchase label; every other license type gets the
            // extend label.
            if (type == LMLicenseType.TRIAL || type == LMLicenseType.EAP) {
                element.setText(AdvancedAppMessages.license_promo_purchase_label);
                element.setTooltip(AdvancedAppMessages.license_promo_purchase_label);
            } else {
                element.setText(AdvancedAppMessages.license_promo_extend_label);
                element.setTooltip(AdvancedAppMessages.license_promo_extend_label);
            }
            if (!updated) {
                updated = true;
                // asyncExec defers the toggle so that it runs after the current update has
                // finished.
                UIUtils.asyncExec(LicensePromoHandler::updateElement);
            }
        }
    }

    // Toggles visibility of the promo toolbar items to force their relayout
    private static void updateElement() {
        IWorkbenchWindow activeWorkbenchWindow = UIUtils.getActiveWorkbenchWindow();
        // The trim model is reached through the internal WorkbenchWindow class; any other window
        // implementation is skipped.
        if (activeWorkbenchWindow instanceof WorkbenchWindow) {
            WorkbenchWindow window = (WorkbenchWindow) activeWorkbenchWindow;
            MTrimBar top = window.getTopTrim();
            for (MTrimElement child : top.getChildren()) {
                String elementId = child.getElementId();
                if (DBEAVER_PRO_TOOLBAR.equals(elementId) && child instanceof MElementContainer) {
                    MElementContainer<MUIElement> toolbar = (MElementContainer<MUIElement>) child;
                    for (MUIElement element : toolbar.getChildren()) {
                        boolean visible = element.isVisible();
                        // The item ends with its original value, so no visibility actually
                        // changes; for example, a visible item goes false and then true.
                        element.setVisible(!visible);
                        element.setVisible(visible);
                    }
                }
            }
        }
    }
}
