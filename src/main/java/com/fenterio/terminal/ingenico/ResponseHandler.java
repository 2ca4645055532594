package com.fenterio.terminal.ingenico;

/**
 * This is a marker interface which all response handlers should extend.  It is useful to remove clutter for method 
 * parameters and back-end caching.
 */
public interface ResponseHandler {

}
