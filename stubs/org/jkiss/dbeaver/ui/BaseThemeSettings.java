// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.ui;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Font;

public class BaseThemeSettings {
    public static final BaseThemeSettings instance = new BaseThemeSettings();

    public final Font baseFontBold = JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
}
