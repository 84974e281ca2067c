/*
 * Extras of an application: a password policy validator and a query manager service, either the
 * default one or one bound to given credentials.
 */
package com.renritor.model;

import com.renritor.model.qm.QMService;
import com.renritor.model.security.DBPasswordValidator;

import org.jkiss.dbeaver.model.auth.SMCredentialsProvider;

public interface DBPApplicationExtended {
    DBPasswordValidator getPasswordValidator();

    QMService getQueryManagerService();

    QMService getQueryManagerService(SMCredentialsProvider credentialsProvider);
}
