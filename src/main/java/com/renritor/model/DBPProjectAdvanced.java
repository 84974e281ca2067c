/*
 * A project that reports whether a project password protects it.
 */
package com.renritor.model;

public interface DBPProjectAdvanced {
    boolean isProjectPasswordUsed();
}
