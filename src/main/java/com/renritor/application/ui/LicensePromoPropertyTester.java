/*
 * Property tester that tells menu and toolbar expressions whether to show the license promo. It
 * answers true for trial and EAP embedded licenses, and for extendable ones whose support ends
 * within 14 days. It answers false otherwise, including on a lookup error or when there is no
 * license.
 */
package com.renritor.application.ui;

import com.renritor.lm.api.LMException;
import com.renritor.lm.api.LMLicense;
import com.renritor.lm.api.LMLicenseType;
import com.renritor.model.license.app.LMAppUtils;
import com.renritor.model.license.embedded.LicenseServiceEmbedded;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;

import org.eclipse.core.expressions.PropertyTester;

public class LicensePromoPropertyTester extends PropertyTester {

    public static final String PROP_CAN_SHOW_PROMO = "canShowPromo";

    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        // Any other property name, or a license service that is not embedded, falls through to
        // false.
        if (property.equals(PROP_CAN_SHOW_PROMO)) {
            if (LMAppUtils.getLicenseService() instanceof LicenseServiceEmbedded service) {
                LMLicense license;
                try {
                    license = service.getActiveProductLicense(false);
                } catch (LMException ignored) {
                    return false;
                }
                if (license == null) {
                    return false;
                }
                LMLicenseType type = license.getLicenseType();
                if (type == LMLicenseType.TRIAL || type == LMLicenseType.EAP) {
                    return true;
                } else if (license.getLicenseType().isExtendable()) {
                    // The support end date is converted to a calendar date in the system time zone
                    // so that the difference is counted in whole days.
                    LocalDate then = LocalDate.ofInstant(license.getSupportEndDate().toInstant(), ZoneId.systemDefault());
                    LocalDate now = LocalDate.now();
                    // until counts whole days from today to the end date and is negative once that
                    // date has passed, so expired support also shows the promo. For example, 14
                    // days left gives 14 and shows it, while 15 does not.
                    return now.until(then, ChronoUnit.DAYS) <= 14;
                }
            }
        }
        return false;
    }
}
