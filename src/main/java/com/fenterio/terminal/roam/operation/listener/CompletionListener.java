/*
 * Declares a single no-argument callback, onComplete, that returns nothing.
 */
package com.fenterio.terminal.roam.operation.listener;

public interface CompletionListener {
    void onComplete();
}
