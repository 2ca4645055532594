/*
 * Contract for an extra prompt on the card reader: a listener is set, then the prompt is shown
 * through a given operation.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.transaction.listener.AdditionalPromptListener;

public interface AdditionalPrompt
{
    void setListener(AdditionalPromptListener additionalPromptListener);

    void displayPromptOnCardReader(IngenicoOperation operation);
}
