// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.jkiss.dbeaver.model.runtime.AbstractJob;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.DBRRunnableWithProgress;

public class RuntimeUtils {
    public static InetAddress getLocalHostOrLoopback() {
        try {
            return InetAddress.getLocalHost();
        } catch (UnknownHostException e) {
            return InetAddress.getLoopbackAddress();
        }
    }

    public static void scheduleJob(String name, DBRRunnableWithProgress runnable) {
        new AbstractJob(name) {
            @Override
            protected IStatus run(DBRProgressMonitor monitor) {
                try {
                    runnable.run(monitor);
                    return Status.OK_STATUS;
                } catch (Exception e) {
                    return Status.error(name, e);
                }
            }
        }.schedule();
    }
}
