/*
 * Adds a License section to the update dialog that tells the user whether any installed license
 * covers the offered new version. createBottomArea builds a release descriptor from the new
 * version's plain version and release timestamp. It checks that descriptor against the product
 * licenses until one accepts it, then shows either a plain confirmation or a bold warning in the
 * error colour. When no license covers the update and the product defines a purchase URL, it adds
 * a link below the message that opens that URL in a web browser.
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

/**
 * Version update dialog
 */
public class EnterpriseVersionUpdateDialog extends VersionUpdateDialog
{
    private static final Log log = Log.getLog(EnterpriseVersionUpdateDialog.class);

    public EnterpriseVersionUpdateDialog(Shell parentShell, @NotNull Version currentVersion, @NotNull VersionDescriptor newVersion, boolean autoCheck)
    {
        super(parentShell, currentVersion, newVersion, autoCheck);

    }

    @Override
    protected void createBottomArea(Composite parent)
    {
        VersionDescriptor newVersionDescriptor = getNewVersion();
        // Starts false, so any failure below, including an error while listing licenses, leads to
        // the warning text rather than the confirmation.
        boolean licenseOk = false;
        DBPApplicationLicensed licensedApplication = DBPApplicationLicensed.getLicensedApplication();
        LMProduct product = licensedApplication.getLicenseProduct();
        // Describes the version being offered, so validity is tested against the update and not
        // against the running build; the last argument is left null.
        LMProductRelease newRelease = new LMProductRelease(product.getId(), newVersionDescriptor.getPlainVersion(), newVersionDescriptor.getVersionReleaseTimestamp(), null);
        try {
            for (LMLicense license : licensedApplication.getLicenseService().getAllProductLicenses()) {
                try {
                    // The first license that accepts the release ends the search. An exception
                    // from one license is logged and the loop moves on to the next.
                    if (license.isValidFor(product, newRelease, true)) {
                        licenseOk = true;
                        break;
                    }
                } catch (Exception e) {
                    log.error(e);
                }
            }
        } catch (LMException e) {
            log.error(e);
        }
        String message;
        if (licenseOk) {
            message = "Your current license is valid for version " + newVersionDescriptor.getPlainVersion();
        } else {
            message = "Your license won't work in " + product.getName() + " " + newVersionDescriptor.getPlainVersion() + ".\n" +
                "If you want to upgrade version you will need to upgrade your license as well.";
        }

        Composite propGroup = UIUtils.createControlGroup(parent, "License", 1, GridData.VERTICAL_ALIGN_FILL | GridData.FILL_HORIZONTAL, 0);

        Label licenseInfoLabel = new Label(propGroup, SWT.NONE);
        // Only the failing case is emphasised, with a bold font and the platform's error text
        // colour.
        if (!licenseOk) {
            licenseInfoLabel.setFont(getBoldFont());
            licenseInfoLabel.setForeground(JFaceColors.getErrorText(licenseInfoLabel.getDisplay()));
        }
        licenseInfoLabel.setText(message);
        licenseInfoLabel.setLayoutData(new GridData(GridData.FILL_BOTH));

        if (!licenseOk) {
            // The link is shown only if the running product declares this property; otherwise the
            // warning stands alone.
            String buyURL = Platform.getProduct().getProperty("productPurchaseURL");
            if (buyURL != null) {
                Link buyLink = new Link(propGroup, SWT.NONE);
                buyLink.setText("<a>Purchase license ...</a>");
                buyLink.addSelectionListener(new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent e)
                    {
                        UIUtils.openWebBrowser(buyURL);
                    }
                });
                buyLink.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.FILL_HORIZONTAL));
            }
        }
    }

}
