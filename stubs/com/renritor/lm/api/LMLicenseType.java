// Stand-in for the licensing library and licence server: it always refuses.
package com.renritor.lm.api;

public enum LMLicenseType {
    STANDARD("Standard", true),
    TRIAL("Trial", false),
    EAP("Early Access", false);

    private final String displayName;
    private final boolean extendable;

    LMLicenseType(String displayName, boolean extendable) {
        this.displayName = displayName;
        this.extendable = extendable;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isExtendable() {
        return extendable;
    }
}
