package com.renritor.model;

/**
 * An application that knows of Early Access builds and of the Early Access Program.
 */
public interface DBPApplicationEAP {
    boolean isEarlyAccessBuild();

    boolean isEarlyAccessProgram();
}
