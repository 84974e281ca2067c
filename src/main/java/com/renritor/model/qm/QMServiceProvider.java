/*
 * A source of the active query manager service and session id. Unavailability defaults to false.
 */
package com.renritor.model.qm;

public interface QMServiceProvider {
    QMService getActiveQueryManagerService();

    String getQueryManagerSessionId();

    default boolean isQueryManagerUnavailable() {
        return false;
    }
}
