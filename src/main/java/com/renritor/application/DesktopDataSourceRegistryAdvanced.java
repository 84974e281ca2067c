/*
 * Makes the project's data source registry build DataSourceDescriptorPRO containers for every
 * creation path, and gives it a PRO modern serializer. When the running application is an early
 * access build, it also caps how many visible connections can be added. Each createDataSource
 * overload builds a descriptor bound to this registry. addDataSource counts the existing
 * non-hidden containers before handing the new one to the base registry.
 */
package com.renritor.application;

import com.renritor.application.internal.AdvancedAppMessages;
import com.renritor.model.DBPApplicationEAP;
import com.renritor.model.datasource.DataSourceDescriptorPRO;
import com.renritor.model.datasource.DataSourceSerializerModernPRO;

import java.text.MessageFormat;
import java.util.function.Predicate;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceConfigurationStorage;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBPDataSourceOrigin;
import org.jkiss.dbeaver.model.app.DBPApplication;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.DataSourceSerializer;
import org.jkiss.dbeaver.registry.DesktopDataSourceRegistry;
import org.jkiss.dbeaver.registry.driver.DriverDescriptor;
import org.jkiss.dbeaver.runtime.DBWorkbench;

class DesktopDataSourceRegistryAdvanced extends DesktopDataSourceRegistry<DataSourceDescriptorPRO> {

    public DesktopDataSourceRegistryAdvanced(DBPProject project) {
        super(project);
    }

    @Override
    public void addDataSource(@NotNull DBPDataSourceContainer dataSource) throws DBException {
        DBPApplication application;
        // The assignment inside the condition fetches the platform application once; an
        // application that is not a DBPApplicationEAP skips the limit check.
        if ((application = DBWorkbench.getPlatform().getApplication()) instanceof DBPApplicationEAP) {
            DBPApplicationEAP app = (DBPApplicationEAP) application;
            if (app.isEarlyAccessProgram()) {
                // Early access builds allow only a limited number of visible connections
                long count = getDataSources().stream().filter(Predicate.not(DBPDataSourceContainer::isHidden)).count();
                // Hidden containers neither count toward the limit nor are blocked by it: with
                // three visible ones present a fourth visible one throws, while a hidden one is
                // still added. The same 3 fills the message placeholder.
                if (count >= 3 && !dataSource.isHidden()) {
                    throw new DBException(MessageFormat.format(AdvancedAppMessages.eap_connection_limit_exceeded_creation_message, 3));
                }
            }
        }
        // This is reached only when the limit check passes or does not apply, so a thrown
        // exception keeps the container out of the registry.
        super.addDataSource(dataSource);
    }

    @NotNull
    @Override
    public DBPDataSourceContainer createDataSource(@NotNull DBPDriver driver, @NotNull DBPConnectionConfiguration connConfig) {
        // A fresh id is generated from the driver, so each call yields a distinct container owned
        // by this registry.
        return new DataSourceDescriptorPRO(
            this,
            DataSourceDescriptor.generateNewId(driver),
            driver,
            connConfig);
    }

    @NotNull
    @Override
    public DBPDataSourceContainer createDataSource(@NotNull DBPDataSourceContainer source) {
        // The cast requires the source to be a DataSourceDescriptor; any other container
        // implementation raises a ClassCastException here.
        DataSourceDescriptor newDS = new DataSourceDescriptorPRO((DataSourceDescriptor) source, this);
        // The copy gets a new id from the source's driver so it does not share the original's id
        // once both are registered.
        newDS.setId(DataSourceDescriptor.generateNewId(source.getDriver()));
        return newDS;
    }

    @Override
    public DBPDataSourceContainer createDataSource(DBPDataSourceConfigurationStorage dbpDataSourceConfigurationStorage, DBPDataSourceOrigin origin, String id, DriverDescriptor originalDriver, DriverDescriptor substitutedDriver, DBPConnectionConfiguration dbpConnectionConfiguration) {
        // Both the original and the substituted driver are passed through, unlike the overloads
        // that take a single DBPDriver.
        return new DataSourceDescriptorPRO(this, dbpDataSourceConfigurationStorage, origin, id, originalDriver, substitutedDriver, dbpConnectionConfiguration);
    }

    @Override
    public DBPDataSourceContainer createDataSource(@NotNull String id, @NotNull DBPDriver driver, @NotNull DBPConnectionConfiguration connConfig) {
        // The caller's id is used as given; no new id is generated here.
        return new DataSourceDescriptorPRO(this, id, driver, connConfig);
    }

    @Override
    public DBPDataSourceContainer createDataSource(@NotNull DBPDataSourceConfigurationStorage dataSourceStorage, @NotNull DBPDataSourceOrigin origin, @NotNull String id, @NotNull DBPDriver driver, @NotNull DBPConnectionConfiguration configuration) {
        return new DataSourceDescriptorPRO(this, dataSourceStorage, origin, id, driver, configuration);
    }

    @NotNull
    @Override
    protected DataSourceSerializer<DataSourceDescriptorPRO> createModernSerializer() {
        // The base registry persists and loads descriptors through this serializer, so the PRO
        // variant is used for them.
        return new DataSourceSerializerModernPRO(this);
    }
}
