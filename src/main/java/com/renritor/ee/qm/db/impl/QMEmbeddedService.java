package com.renritor.ee.qm.db.impl;

import com.renritor.model.qm.QMService;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.qm.QMSessionInfo;

public class QMEmbeddedService implements QMService {
    @Override
    public String openSession(QMSessionInfo sessionInfo) throws DBException {
        throw new DBException("TODO");
    }
}
