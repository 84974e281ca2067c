/*
 * A serializer of DataSourceDescriptorPRO objects that is bound, from its construction, to one
 * data source registry.
 */
package com.renritor.model.datasource;

import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;
import org.jkiss.dbeaver.registry.DataSourceSerializer;

public class DataSourceSerializerModernPRO implements DataSourceSerializer<DataSourceDescriptorPRO> {
    private final DBPDataSourceRegistry registry;

    public DataSourceSerializerModernPRO(DBPDataSourceRegistry registry) {
        this.registry = registry;
    }
}
