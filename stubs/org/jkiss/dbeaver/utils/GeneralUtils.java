// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.utils;

import java.nio.file.Path;

import org.jkiss.dbeaver.model.DBPAdaptable;
import org.jkiss.dbeaver.model.impl.app.ApplicationRegistry;

public class GeneralUtils {
    /**
     * The workspace folder, which the host sets from "-data" as Eclipse does.
     */
    public static Path getWorkspacePath() {
        return Path.of(System.getProperty("osgi.instance.area"));
    }

    public static Path getMetadataFolder() {
        return getWorkspacePath().resolve(".metadata");
    }

    public static String getProductName() {
        return ApplicationRegistry.getInstance().getApplication().getName();
    }

    public static String getPlainVersion() {
        return ApplicationRegistry.getInstance().getApplication().getContributorBundle().getVersion().toString();
    }

    public static <T> T adapt(Object object, Class<T> adapter) {
        if (adapter.isInstance(object)) {
            return adapter.cast(object);
        }
        return object instanceof DBPAdaptable adaptable ? adaptable.getAdapter(adapter) : null;
    }
}
