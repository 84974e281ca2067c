// Stand-in for the marketplace deployment (billing) service: it finds no deployment.
package com.renritor.model.deploy;

public interface DBPIntegratedDeployment {
    String getProductDisplayName();

    MarketplaceProductDescriptor getMarketplaceProduct();
}
