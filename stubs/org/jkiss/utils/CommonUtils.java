// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.utils;

import java.util.Collection;

public class CommonUtils {
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isEmpty(Collection<?> value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    public static boolean toBoolean(Object value) {
        return value != null && Boolean.parseBoolean(value.toString());
    }

    public static boolean getBoolean(Object value, boolean defaultValue) {
        return value == null ? defaultValue : toBoolean(value);
    }

    /**
     * The first exception of the given type in the cause chain, starting with the exception itself.
     */
    public static <T extends Throwable> T getCauseOfType(Throwable error, Class<T> type) {
        for (Throwable e = error; e != null; e = e.getCause()) {
            if (type.isInstance(e)) {
                return type.cast(e);
            }
        }
        return null;
    }

    public static String getAllExceptionMessages(Throwable error) {
        StringBuilder messages = new StringBuilder();
        for (Throwable e = error; e != null; e = e.getCause()) {
            if (!messages.isEmpty()) {
                messages.append(" - ");
            }
            messages.append(e.getMessage());
        }
        return messages.toString();
    }
}
