// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.utils;

public class IOUtils {
    /**
     * The text after the last dot, or null when there is none.
     */
    public static String getFileExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? null : fileName.substring(dot + 1);
    }
}
