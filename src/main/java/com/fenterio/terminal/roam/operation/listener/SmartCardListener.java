/*
 * Declares one callback; the card reader state uses it to mark a reply as owed and report smart
 * card processing.
 */
package com.fenterio.terminal.roam.operation.listener;

public interface SmartCardListener {
    void onSmartCardProcessing();
}
