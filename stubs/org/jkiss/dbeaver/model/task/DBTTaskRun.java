// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.model.task;

import java.time.Duration;
import java.time.Instant;

public record DBTTaskRun(Instant startTime, Duration duration, boolean isRunSuccess, String getErrorMessage) {
}
