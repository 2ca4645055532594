/*
 * Receives a prompt's outcome, as either an error or a wrapper status update.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface AdditionalPromptListener
{
    public void onPromptError(IngenicoRbaWrapperError error);
    public void onPromptStatus(IngenicoRbaWrapperStatus status);
}
