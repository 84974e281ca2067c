// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.model.qm;

import org.jkiss.dbeaver.DBException;

public class QMUnavailableException extends DBException {
    public QMUnavailableException() {
        super("Query manager is not available");
    }

    public QMUnavailableException(String message) {
        super(message);
    }
}
