/*
 * Enterprise splash handler that inherits all splash behaviour unchanged.
 */
package com.renritor.ee.application;

import org.jkiss.dbeaver.ui.app.standalone.DBeaverSplashHandler;

public class DBeaverEnterpriseSplashHandler extends DBeaverSplashHandler {
}
