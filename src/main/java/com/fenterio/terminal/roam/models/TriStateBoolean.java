package com.fenterio.terminal.roam.models;

/**
 * A yes/no answer that may also be unknown, such as a response without a result code.
 */
public enum TriStateBoolean {
    TRUE,
    FALSE,
    UNKNOWN
}
