/*
 * Adds a License section to the update dialog, for non-patch updates only, saying whether any
 * installed license covers the offered version. It describes the new version as a release of the
 * licensed product, using its plain version and release timestamp. It then asks the license
 * service for all product licenses and stops at the first one whose isValidFor check passes.
 * Errors while loading or checking licenses are only logged, so a failure leaves the result as not
 * covered. When not covered, the text is bold in the error color, and a purchase link appears if
 * the product defines one.
 */
package com.renritor.application;

import com.renritor.lm.api.LMException;
import com.renritor.lm.api.LMLicense;
import com.renritor.lm.api.LMProduct;
import com.renritor.lm.api.LMProductRelease;
import com.renritor.model.license.app.DBPApplicationLicensed;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.registry.updater.VersionDescriptor;
import org.jkiss.dbeaver.ui.BaseThemeSettings;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.app.standalone.update.VersionUpdateDialog;
import org.osgi.framework.Version;

public class VersionUpdateDialogPro extends VersionUpdateDialog {

    private static final Log log = Log.getLog(VersionUpdateDialogPro.class);

    public VersionUpdateDialogPro(Shell parentShell, Version currentVersion, VersionDescriptor newVersion, boolean autoCheck) {
        super(parentShell, currentVersion, newVersion, autoCheck);
    }

    /**
     * Fills the given composite with the license group; for a patch update it adds nothing, so the
     * license message appears only for version changes.
     */
    protected void createBottomArea(Composite composite) {
        if (isPatchUpdate()) {
            // No license checks for patching
            return;
        }
        VersionDescriptor newVersionDescriptor = getNewVersion();
        boolean hasValidLicense = false;

        DBPApplicationLicensed licensedApplication = DBPApplicationLicensed.getLicensedApplication();
        LMProduct product = licensedApplication.getLicenseProduct();
        // The offered version is wrapped as a release of the current product so each license can
        // be tested against exactly that version and timestamp.
        LMProductRelease newRelease = new LMProductRelease(product.getId(), newVersionDescriptor.getPlainVersion(), newVersionDescriptor.getVersionReleaseTimestamp(), null);
        try {
            LMLicense[] licenses = licensedApplication.getLicenseService().getAllProductLicenses();
            for (LMLicense license : licenses) {
                // Exceptions from one license are logged and the loop continues, so one license
                // that fails its check does not hide a later valid one.
                try {
                    if (license.isValidFor(product, newRelease, true)) {
                        hasValidLicense = true;
                        break;
                    }
                } catch (Exception e) {
                    log.error(e);
                }
            }
        } catch (LMException e) {
            // If the license list cannot be loaded, hasValidLicense stays false and the user sees
            // the warning text.
            log.error(e);
        }
        String licenseInfo = hasValidLicense ?
            "Your current license is valid for version " + newVersionDescriptor.getPlainVersion() :
            "Your license won't work in " + product.getName() + " " + newVersionDescriptor.getPlainVersion() + ".\nIf you want to upgrade version you will need to upgrade your license as well.";
        Composite propGroup = UIUtils.createTitledComposite(composite, "License", 1, GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL);
        Label licenseInfoLabel = new Label(propGroup, SWT.NONE);
        if (!hasValidLicense) {
            licenseInfoLabel.setFont(BaseThemeSettings.instance.baseFontBold);
            licenseInfoLabel.setForeground(JFaceColors.getErrorText(licenseInfoLabel.getDisplay()));
        }
        licenseInfoLabel.setText(licenseInfo);
        licenseInfoLabel.setLayoutData(new GridData(GridData.FILL_BOTH));

        if (!hasValidLicense) {
            // The purchase link is added only when the product defines productPurchaseURL;
            // otherwise the warning label stands alone.
            String buyURL = Platform.getProduct().getProperty("productPurchaseURL");
            if (buyURL != null) {
                Link buyLink = new Link(propGroup, SWT.NONE);
                buyLink.setText("<a>Purchase license ...</a>");
                buyLink.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> UIUtils.openWebBrowser(buyURL)));
                buyLink.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_END));
            }
        }
    }
}
