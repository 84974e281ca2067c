// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.registry.driver;

import org.jkiss.dbeaver.model.connection.DBPDriver;

public class DriverDescriptor implements DBPDriver {
    private final String id;

    public DriverDescriptor(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }
}
