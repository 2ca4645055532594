/*
 * Declares a single no-argument callback, onTimeout, that returns nothing.
 */
package com.fenterio.terminal.roam.operation.listener;

public interface TimeoutListener {
    void onTimeout();
}
