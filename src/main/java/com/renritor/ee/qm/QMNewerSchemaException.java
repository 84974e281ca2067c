package com.renritor.ee.qm;

import org.jkiss.dbeaver.model.qm.QMUnavailableException;

/**
 * The query manager store was written by a newer version.
 */
public class QMNewerSchemaException extends QMUnavailableException {
    /**
     * Thrown when the schema line names a version above the one this code writes.
     */
    public QMNewerSchemaException(String message) {
        super(message);
    }
}
