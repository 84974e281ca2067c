/*
 * Version-update dialog with an added License section telling whether any installed license covers
 * the offered version. It describes the new version as a release of the current product, using its
 * plain version and release timestamp. It then checks each license from the licensed application's
 * service until one is valid. A negative result is shown in bold error colour, plus a purchase
 * link when the product defines productPurchaseURL.
 */
package com.renritor.ee.application;

import com.renritor.lm.api.LMException;
import com.renritor.lm.api.LMLicense;
import com.renritor.lm.api.LMProduct;
import com.renritor.lm.api.LMProductRelease;
import com.renritor.model.license.app.DBPApplicationLicensed;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.registry.updater.VersionDescriptor;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.app.standalone.update.VersionUpdateDialog;
import org.osgi.framework.Version;

public class EnterpriseVersionUpdateDialog extends VersionUpdateDialog {

    private static final Log log = Log.getLog(EnterpriseVersionUpdateDialog.class);

    public EnterpriseVersionUpdateDialog(Shell parentShell, @NotNull Version currentVersion, @NotNull VersionDescriptor newVersion, boolean autoCheck) {
        super(parentShell, currentVersion, newVersion, autoCheck);
    }

    @Override
    protected void createBottomArea(Composite composite) {
        VersionDescriptor newVersionDescriptor = getNewVersion();

        boolean hasValidLicense = false;
        DBPApplicationLicensed licensedApplication = DBPApplicationLicensed.getLicensedApplication();
        LMProduct product = licensedApplication.getLicenseProduct();
        // The release pairs the current product's ID with the new version's plain version and
        // release timestamp, so licenses are judged against the version on offer, not the
        // installed one.
        LMProductRelease newRelease = new LMProductRelease(
            product.getId(),
            newVersionDescriptor.getPlainVersion(),
            newVersionDescriptor.getVersionReleaseTimestamp(),
            null
        );
        try {
            LMLicense[] allLicenses = licensedApplication.getLicenseService().getAllProductLicenses();
            for (LMLicense license : allLicenses) {
                // A failure on one license is logged and the loop moves on, so one bad license
                // does not hide a valid one; if listing licenses throws LMException,
                // hasValidLicense stays false and the negative message is shown.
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
            log.error(e);
        }
        // For a product named "X" and version "24.1" without a valid license the text reads "Your
        // license won't work in X 24.1." plus the upgrade hint on a second line.
        String licenseInfo = hasValidLicense ? "Your current license is valid for version " + newVersionDescriptor.getPlainVersion() :
            "Your license won't work in " + product.getName() + " " + newVersionDescriptor.getPlainVersion() +
                ".\nIf you want to upgrade version you will need to upgrade your license as well.";
        Composite propGroup = UIUtils.createControlGroup(composite, "License", 1, GridData.FILL_BOTH, 0);
        Label licenseInfoLabel = new Label(propGroup, SWT.NONE);
        // Only the negative message gets the bold font and error colour; the positive one keeps
        // the label defaults.
        if (!hasValidLicense) {
            licenseInfoLabel.setFont(getBoldFont());
            licenseInfoLabel.setForeground(JFaceColors.getErrorText(licenseInfoLabel.getDisplay()));
        }
        licenseInfoLabel.setText(licenseInfo);
        licenseInfoLabel.setLayoutData(new GridData(GridData.FILL_BOTH));

        if (!hasValidLicense) {
            // If the product defines no purchase URL, no link is added and only the message is
            // shown.
            String buyURL = Platform.getProduct().getProperty("productPurchaseURL");
            if (buyURL != null) {
                Link buyLink = new Link(propGroup, SWT.NONE);
                buyLink.setText("<a>Purchase license ...</a>");
                buyLink.addSelectionListener(new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        UIUtils.openWebBrowser(buyURL);
                    }
                });
                buyLink.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_END));
            }
        }
    }
}
