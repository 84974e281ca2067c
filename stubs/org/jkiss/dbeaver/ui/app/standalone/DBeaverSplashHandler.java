// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.ui.app.standalone;

import org.eclipse.ui.splash.BasicSplashHandler;

/**
 * Empty here, unlike DBeaver's handler, which draws startup progress on the splash.
 */
public class DBeaverSplashHandler extends BasicSplashHandler {
}
