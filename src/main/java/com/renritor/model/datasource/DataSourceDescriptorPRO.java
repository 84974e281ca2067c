/*
 * A data source descriptor whose constructors hand registry, id, driver and configuration to
 * DataSourceDescriptor, or copy an existing descriptor into a registry. The last constructor
 * chooses between an original and a substituted driver before it builds the descriptor.
 */
package com.renritor.model.datasource;

import org.jkiss.dbeaver.model.DBPDataSourceConfigurationStorage;
import org.jkiss.dbeaver.model.DBPDataSourceOrigin;
import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.driver.DriverDescriptor;

public class DataSourceDescriptorPRO extends DataSourceDescriptor {
    public DataSourceDescriptorPRO(DBPDataSourceRegistry registry, String id, DBPDriver driver, DBPConnectionConfiguration configuration) {
        super(registry, id, driver, configuration);
    }

    /**
     * Builds the descriptor from source for the given registry.
     */
    public DataSourceDescriptorPRO(DataSourceDescriptor source, DBPDataSourceRegistry registry) {
        super(source, registry);
    }

    public DataSourceDescriptorPRO(DBPDataSourceRegistry registry, DBPDataSourceConfigurationStorage storage, DBPDataSourceOrigin origin, String id, DBPDriver driver, DBPConnectionConfiguration configuration) {
        super(registry, id, driver, configuration);
    }

    /**
     * A substituted driver replaces the original one.
     */
    public DataSourceDescriptorPRO(DBPDataSourceRegistry registry, DBPDataSourceConfigurationStorage storage, DBPDataSourceOrigin origin, String id, DriverDescriptor originalDriver, DriverDescriptor substitutedDriver, DBPConnectionConfiguration configuration) {
        // Example: substitutedDriver null keeps originalDriver. Any non-null substitute is used
        // instead, and originalDriver is then not kept at all.
        super(registry, id, substitutedDriver != null ? substitutedDriver : originalDriver, configuration);
    }
}
