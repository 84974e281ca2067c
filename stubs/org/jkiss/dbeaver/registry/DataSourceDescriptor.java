// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.registry;

import java.util.UUID;

import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;

public class DataSourceDescriptor implements DBPDataSourceContainer {
    private final DBPDataSourceRegistry registry;
    private String id;
    private final DBPDriver driver;
    private final DBPConnectionConfiguration configuration;
    private boolean hidden;

    public DataSourceDescriptor(DBPDataSourceRegistry registry, String id, DBPDriver driver, DBPConnectionConfiguration configuration) {
        this.registry = registry;
        this.id = id;
        this.driver = driver;
        this.configuration = configuration;
    }

    public DataSourceDescriptor(DataSourceDescriptor source, DBPDataSourceRegistry registry) {
        this(registry, source.id, source.driver, source.configuration);
        this.hidden = source.hidden;
    }

    public static String generateNewId(DBPDriver driver) {
        // The part after the driver id is a random UUID in this stub; the host's
        // DataSourceDescriptor builds that part from the current time and a random number in hex,
        // so nothing should depend on the form of that part.
        return driver.getId() + "-" + UUID.randomUUID();
    }

    public DBPDataSourceRegistry getRegistry() {
        return registry;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public DBPDriver getDriver() {
        return driver;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
