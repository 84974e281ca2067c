// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.utils;

public class HelpUtils {
    public static String getHelpExternalReference(String topic) {
        return "https://github.com/renritor/docs/wiki/" + topic;
    }
}
