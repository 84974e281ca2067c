// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.model.impl.app;

import java.util.Set;

import org.osgi.framework.Bundle;

/**
 * The application as its plug-in registers it.
 */
public class ApplicationDescriptor {
    private final String id;
    private String name;
    private final String licenseProductId;
    private final String[] umbrellaProductIds;
    private final Set<String> productFeatures;
    private final Bundle contributorBundle;

    ApplicationDescriptor(String id, String name, String licenseProductId, String[] umbrellaProductIds, Set<String> productFeatures, Bundle contributorBundle) {
        this.id = id;
        this.name = name;
        this.licenseProductId = licenseProductId;
        this.umbrellaProductIds = umbrellaProductIds;
        this.productFeatures = productFeatures;
        this.contributorBundle = contributorBundle;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLicenseProductId() {
        return licenseProductId;
    }

    public String[] getUmbrellaProductIds() {
        return umbrellaProductIds;
    }

    /**
     * The features the product has; a test may change them.
     */
    public Set<String> getProductFeatures() {
        return productFeatures;
    }

    public Bundle getContributorBundle() {
        return contributorBundle;
    }
}
