package com.renritor.ee.qm.db.impl;

import com.renritor.ee.qm.QMNewerSchemaException;
import com.renritor.ee.qm.QMRecovery;
import com.renritor.model.qm.QMService;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Objects;
import java.util.UUID;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.qm.QMSessionInfo;
import org.jkiss.dbeaver.model.qm.QMUnavailableException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.utils.GeneralUtils;

/**
 * The embedded query manager store of the current workspace: the file "qm/sessions" in its
 * metadata folder, a schema line then one tab-separated line per session (id, user, domain, host).
 */
public class QMEmbeddedService implements QMService, QMRecovery {
    /**
     * Version written into the schema line of a new store. A store with a higher version raises
     * QMNewerSchemaException; any other mismatch raises QMUnavailableException.
     */
    public static final int SCHEMA_VERSION = 1;
    public static final String SCHEMA_PREFIX = "schema ";

    public static Path getStoreFile() {
        return GeneralUtils.getMetadataFolder().resolve("qm").resolve("sessions");
    }

    @Override
    public synchronized String openSession(QMSessionInfo sessionInfo) throws DBException {
        Path store = getStoreFile();
        String id = UUID.randomUUID().toString();
        // A null domain becomes an empty field, so every record keeps four fields, e.g.
        // "id\tuser\t\thost".
        String record = String.join("\t", id, sessionInfo.userName(), Objects.toString(sessionInfo.userDomain(), ""),
            sessionInfo.hostAddress()) + "\n";
        try {
            // An existing store is checked before appending, so records never go into a file of
            // another schema. A new store gets the schema line in the same write as its first
            // record.
            if (Files.exists(store)) {
                checkSchema(store);
            } else {
                Files.createDirectories(store.getParent());
                record = SCHEMA_PREFIX + SCHEMA_VERSION + "\n" + record;
            }
            // CREATE with APPEND creates the file on first use and otherwise adds to its end.
            Files.writeString(store, record, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new DBException("Cannot write query manager store " + store, e);
        }
        return id;
    }

    /**
     * A store whose schema line cannot be read counts as incompatible.
     */
    private static void checkSchema(Path store) throws QMUnavailableException {
        String header;
        try (BufferedReader reader = Files.newBufferedReader(store, StandardCharsets.UTF_8)) {
            header = reader.readLine();
        } catch (IOException e) {
            header = null;
        }
        int version;
        try {
            // No line, a line without the prefix, or a non-number all give -1. E.g. "schema 2"
            // gives 2, newer than 1; "schema x" gives -1.
            version = header != null && header.startsWith(SCHEMA_PREFIX) ? Integer.parseInt(header.substring(SCHEMA_PREFIX.length())) : -1;
        } catch (NumberFormatException e) {
            version = -1;
        }
        // Newer is checked first so callers can tell a store from a later version apart from an
        // unreadable one; both are QMUnavailableException.
        if (version > SCHEMA_VERSION) {
            throw new QMNewerSchemaException("Query manager store " + store + " has schema " + version
                + ", newer than " + SCHEMA_VERSION);
        }
        if (version != SCHEMA_VERSION) {
            throw new QMUnavailableException("Query manager store " + store + " cannot be read by this version");
        }
    }

    /**
     * Every unavailability this service reports comes from its store, which can be moved aside.
     */
    @Override
    public boolean canRecover(QMUnavailableException exception) {
        // True for every exception, including QMNewerSchemaException, so even a store from a newer
        // version is moved aside.
        return true;
    }

    /**
     * Moves the store aside (kept beside it with the time as suffix), so the next session starts a
     * compatible one.
     */
    @Override
    public synchronized void recover(DBRProgressMonitor monitor, QMUnavailableException exception) throws DBException {
        Path store = getStoreFile();
        try {
            if (Files.exists(store)) {
                // A missing store needs nothing moved. The copy keeps the name with a millisecond
                // suffix, e.g. "sessions.123456".
                Files.move(store, store.resolveSibling(store.getFileName() + "." + System.currentTimeMillis()));
            }
        } catch (IOException e) {
            throw new DBException("Cannot move query manager store " + store + " aside", e);
        }
    }
}
