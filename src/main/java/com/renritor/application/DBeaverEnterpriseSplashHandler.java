/*
 * Splash screen handler that keeps the standalone splash behaviour unchanged.
 */
package com.renritor.application;

import org.jkiss.dbeaver.ui.app.standalone.DBeaverSplashHandler;

public class DBeaverEnterpriseSplashHandler extends DBeaverSplashHandler {
}
