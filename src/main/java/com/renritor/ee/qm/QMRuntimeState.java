/*
 * A flag that records that the query manager became unavailable.
 */
package com.renritor.ee.qm;

public interface QMRuntimeState {
    boolean isQueryManagerUnavailable();

    void setQueryManagerUnavailable();
}
