// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.model.app;

public interface DBPApplication {
    String getDefaultProjectName();

    boolean hasProductFeature(String featureName);

    boolean isDistributed();

    boolean isHeadlessMode();
}
