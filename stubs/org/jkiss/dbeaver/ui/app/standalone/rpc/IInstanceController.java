// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.ui.app.standalone.rpc;

import java.util.Map;

public interface IInstanceController {
    void fireGlobalEvent(String eventId, Map<String, ?> properties);
}
