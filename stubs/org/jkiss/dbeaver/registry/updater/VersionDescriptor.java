// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.registry.updater;

import java.util.Date;

public class VersionDescriptor {
    private final String plainVersion;
    private final Date releaseTimestamp;
    private final String baseURL;

    public VersionDescriptor(String plainVersion, Date releaseTimestamp, String baseURL) {
        this.plainVersion = plainVersion;
        this.releaseTimestamp = releaseTimestamp;
        this.baseURL = baseURL;
    }

    public String getPlainVersion() {
        return plainVersion;
    }

    public Date getVersionReleaseTimestamp() {
        return releaseTimestamp;
    }

    public String getBaseURL() {
        return baseURL;
    }
}
