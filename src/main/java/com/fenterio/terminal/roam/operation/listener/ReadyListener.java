/*
 * Declares a single no-argument callback, onReady, that returns nothing.
 */
package com.fenterio.terminal.roam.operation.listener;

public interface ReadyListener {
    void onReady();
}
