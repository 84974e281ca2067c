package com.renritor.model.qm;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.qm.QMSessionInfo;

/**
 * QMEmbeddedService returns a random UUID string as the session id.
 */
public interface QMService {
    /**
     * Records a new session and returns its id.
     */
    String openSession(QMSessionInfo sessionInfo) throws DBException;
}
