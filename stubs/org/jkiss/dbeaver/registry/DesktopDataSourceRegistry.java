// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.registry;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceConfigurationStorage;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBPDataSourceOrigin;
import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.registry.driver.DriverDescriptor;

/**
 * The project's data sources, held in memory.
 */
public abstract class DesktopDataSourceRegistry<T extends DataSourceDescriptor> implements DBPDataSourceRegistry {
    private final DBPProject project;
    private final List<T> dataSources = new ArrayList<>();

    protected DesktopDataSourceRegistry(DBPProject project) {
        this.project = project;
    }

    public DBPProject getProject() {
        return project;
    }

    public List<T> getDataSources() {
        return new ArrayList<>(dataSources);
    }

    @SuppressWarnings("unchecked")
    public void addDataSource(DBPDataSourceContainer dataSource) throws DBException {
        // This stub only appends the container. It does not check the id, so a second source with
        // the same id is kept beside the first, and it tells no listener; the host's registry keys
        // sources by id and sends an add event. Because the cast is unchecked, a container that is
        // not a T is accepted here and fails only when an element is later read as T.
        dataSources.add((T) dataSource);
    }

    public abstract DBPDataSourceContainer createDataSource(DBPDriver driver, DBPConnectionConfiguration connConfig);

    public abstract DBPDataSourceContainer createDataSource(DBPDataSourceContainer source);

    public abstract DBPDataSourceContainer createDataSource(DBPDataSourceConfigurationStorage storage, DBPDataSourceOrigin origin, String id, DriverDescriptor originalDriver, DriverDescriptor substitutedDriver, DBPConnectionConfiguration configuration);

    public abstract DBPDataSourceContainer createDataSource(String id, DBPDriver driver, DBPConnectionConfiguration connConfig);

    public abstract DBPDataSourceContainer createDataSource(DBPDataSourceConfigurationStorage storage, DBPDataSourceOrigin origin, String id, DBPDriver driver, DBPConnectionConfiguration configuration);

    protected abstract DataSourceSerializer<T> createModernSerializer();
}
