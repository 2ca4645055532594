package com.fenterio.terminal.ingenico;

/**
 * This is a marker interface which all types of messages responses should extend.  It is useful to remove clutter 
 * for method parameters and back-end caching.
 */
public interface Response {

}
