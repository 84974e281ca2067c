/*
 * Opens the global query manager session in a background job at startup. initialize gets the QM
 * service and opens a session for the workspace principal's user name and domain and the local
 * host address. It stores the returned id on the application when that is a DBeaverApplicationPro.
 * Failures go to handleError, which may ask the user whether to recover. If recovery is not
 * possible or not chosen, handleError flags the query manager as unavailable on the application's
 * runtime state.
 */
package com.renritor.application;

import com.renritor.application.internal.AdvancedAppMessages;
import com.renritor.ee.qm.QMNewerSchemaException;
import com.renritor.ee.qm.QMRecovery;
import com.renritor.ee.qm.QMRuntimeState;
import com.renritor.ee.qm.internal.QMPluginService;
import com.renritor.model.qm.QMService;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBIcon;
import org.jkiss.dbeaver.model.auth.SMSession;
import org.jkiss.dbeaver.model.auth.SMSessionPrincipal;
import org.jkiss.dbeaver.model.qm.QMSessionInfo;
import org.jkiss.dbeaver.model.qm.QMUnavailableException;
import org.jkiss.dbeaver.model.qm.QMUtils;
import org.jkiss.dbeaver.model.runtime.AbstractJob;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.utils.GeneralUtils;
import org.jkiss.dbeaver.utils.RuntimeUtils;
import org.jkiss.utils.CommonUtils;

final class QMStartup {

    private static final Log log = Log.getLog(QMStartup.class);

    private QMStartup() {
    }

    static void schedule() {
        // The job always reports OK, because failures are handled and logged in handleError rather
        // than surfaced as job status.
        new AbstractJob("Initialize global query manager session") {
            @Override
            protected IStatus run(DBRProgressMonitor monitor) {
                try {
                    initialize(monitor);
                } catch (DBException e) {
                    handleError(monitor, e);
                }
                return Status.OK_STATUS;
            }
        }.schedule();
    }

    private static void initialize(DBRProgressMonitor monitor) throws DBException {
        QMService qmService = QMPluginService.getQmService();
        // A missing service is raised as QMUnavailableException so that handleError sends it down
        // the same recovery path as other unavailability errors.
        if (qmService == null) {
            throw new QMUnavailableException();
        }

        SMSession session = QMUtils.getWorkspaceSession(monitor);

        SMSessionPrincipal globalPrincipal = session.getSessionPrincipal();

        String qmSessionId = qmService.openSession(new QMSessionInfo(
            globalPrincipal.getUserName(),
            globalPrincipal.getUserDomain(),
            RuntimeUtils.getLocalHostOrLoopback().getHostAddress()));

        // For any other application type the new session id is not stored anywhere.
        if (DBWorkbench.getPlatform().getApplication() instanceof DBeaverApplicationPro advancedApp) {
            advancedApp.setQmSessionId(qmSessionId);
        }
    }

    private static void handleError(DBRProgressMonitor monitor, DBException e) {
        // The cause chain is searched, so a wrapped QMUnavailableException still reaches recovery;
        // any other error marks the query manager unavailable at once.
        QMUnavailableException unavailableException = CommonUtils.getCauseOfType(e, QMUnavailableException.class);
        if (unavailableException == null) {
            markUnavailable();
            log.error("Failed to initialize query manager", e);
            return;
        }

        try {
            // A true result means recovery ran and initialize succeeded; a false result or a
            // thrown recovery error falls through to marking the query manager unavailable.
            if (recover(monitor, unavailableException)) {
                return;
            }
        } catch (DBException recoveryError) {
            log.error("Failed to recover query manager", recoveryError);
        }

        markUnavailable();
        log.warn("Query manager is unavailable for this session");
    }

    private static boolean recover(DBRProgressMonitor monitor, QMUnavailableException exception) throws DBException {
        QMService qmService = QMPluginService.getQmService();
        QMRecovery recovery = GeneralUtils.adapt(qmService, QMRecovery.class);
        // Recovery needs a QMRecovery adapter on the service that accepts this particular
        // exception; otherwise the user is not asked.
        if (recovery == null || !recovery.canRecover(exception)) {
            return false;
        }

        boolean recover;
        // A newer schema offers to continue anyway, while other incompatibilities offer to use
        // compatible data; both prompts offer disabling, and recover holds the confirmAction
        // result.
        if (exception instanceof QMNewerSchemaException) {
            recover = UIUtils.confirmAction(
                null,
                AdvancedAppMessages.dialog_qm_newer_schema_title,
                AdvancedAppMessages.dialog_qm_newer_schema_message,
                DBIcon.STATUS_WARNING,
                new String[]{
                    AdvancedAppMessages.dialog_qm_continue_anyway_label,
                    AdvancedAppMessages.dialog_qm_disable_label});
        } else {
            recover = UIUtils.confirmAction(
                null,
                AdvancedAppMessages.dialog_qm_incompatible_title,
                AdvancedAppMessages.dialog_qm_incompatible_message,
                DBIcon.STATUS_WARNING,
                new String[]{
                    AdvancedAppMessages.dialog_qm_use_compatible_data_label,
                    AdvancedAppMessages.dialog_qm_disable_label});
        }

        if (!recover) {
            return false;
        }

        // initialize runs again after recovery; if it throws, the exception reaches handleError's
        // catch and the query manager is marked unavailable, so there is no second recovery
        // attempt.
        recovery.recover(monitor, exception);
        initialize(monitor);
        return true;
    }

    private static void markUnavailable() {
        QMRuntimeState qmRuntimeState = GeneralUtils.adapt(DBWorkbench.getPlatform().getApplication(), QMRuntimeState.class);
        // Without a QMRuntimeState adapter on the application, nothing is flagged.
        if (qmRuntimeState != null) {
            qmRuntimeState.setQueryManagerUnavailable();
        }
    }
}
