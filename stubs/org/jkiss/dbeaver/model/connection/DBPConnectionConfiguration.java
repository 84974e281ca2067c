// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.model.connection;

public class DBPConnectionConfiguration {
}
