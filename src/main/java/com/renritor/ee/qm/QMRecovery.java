/*
 * Lets a caller ask whether a query manager unavailability can be repaired, then repair it under a
 * progress monitor.
 */
package com.renritor.ee.qm;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.qm.QMUnavailableException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface QMRecovery {
    boolean canRecover(QMUnavailableException exception);

    void recover(DBRProgressMonitor monitor, QMUnavailableException exception) throws DBException;
}
