// Stand-in for the licensing library and licence server: it always refuses.
package com.renritor.lm.api;

public class LMException extends Exception {
    public LMException(String message) {
        super(message);
    }
}
