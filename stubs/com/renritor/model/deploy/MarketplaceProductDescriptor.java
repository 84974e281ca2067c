// Stand-in for the marketplace deployment (billing) service: it finds no deployment.
package com.renritor.model.deploy;

import java.net.URI;

public record MarketplaceProductDescriptor(URI getDownloadUrl) {
}
