package com.renritor.ui;

public interface UIServiceRemoteFS {
    /**
     * Lets the user set up remote file systems; true when one was set up.
     */
    boolean configureRemoteFS();
}
