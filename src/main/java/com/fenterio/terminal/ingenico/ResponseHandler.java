package com.fenterio.terminal.ingenico;

/**
 * This is the interface which all response handlers should extend; it hears the reader's answers.  It is useful to remove clutter for method 
 * parameters and back-end caching.
 */
public interface ResponseHandler {

    /** A reader's answer taken off its processor's queue, on the processor's thread. */
    default void onResponse(Response response) {
    }
}
