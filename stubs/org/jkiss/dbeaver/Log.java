// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver;

/**
 * Writes each message to the standard error stream as "LEVEL Class - message". Trace messages
 * are dropped.
 */
public class Log {
    private final String name;

    private Log(String name) {
        this.name = name;
    }

    public static Log getLog(Class<?> type) {
        return new Log(type.getSimpleName());
    }

    public void trace(Object message) {
    }

    public void debug(Object message) {
        write("DEBUG", message, null);
    }

    public void debug(Object message, Throwable error) {
        write("DEBUG", message, error);
    }

    public void info(Object message) {
        write("INFO", message, null);
    }

    public void warn(Object message) {
        write("WARN", message, null);
    }

    public void warn(Object message, Throwable error) {
        write("WARN", message, error);
    }

    public void error(Object message) {
        write("ERROR", message, null);
    }

    public void error(Object message, Throwable error) {
        write("ERROR", message, error);
    }

    private void write(String level, Object message, Throwable error) {
        System.err.println(level + " " + name + " - " + message + (error == null ? "" : ": " + error));
    }
}
