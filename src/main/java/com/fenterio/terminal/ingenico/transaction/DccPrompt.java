/*
 * Shows a DCC confirmation on the card reader as one AdditionalPrompt. The lookup outcome and
 * result handler are fixed at construction. setListener must be called before
 * displayPromptOnCardReader, because the listener is used without a null check. The display call
 * starts the confirmation from the outcome's DCC lookup data and reports either the started status
 * or a mapped error to the listener.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.ECLDccDecision;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.dto.IngenicoCardEligibilityLookupOutcome;
import com.fenterio.terminal.ingenico.error.IngenicoRbaErrorMapper;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.transaction.listener.AdditionalPromptListener;
import com.alnolix.rba_sdk.ERROR_ID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DccPrompt implements AdditionalPrompt
{
    private static final Logger logger = LoggerFactory.getLogger(DccPrompt.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger,DccPrompt.class.getName());
    private AdditionalPromptListener listener;
    private final IngenicoCardEligibilityLookupOutcome lookupOutcome;
    /**
     * Holds the operation passed to the most recent displayPromptOnCardReader call.
     */
    private IngenicoOperation operation;
    private final ResultHandler resultHandler;

    /**
     * Callback type that takes an ECLDccDecision; an instance is supplied at construction.
     */
    public interface ResultHandler
    {
        void onDccDecision(ECLDccDecision decision);
    }

    public DccPrompt(final IngenicoCardEligibilityLookupOutcome lookupOutcome, final ResultHandler resultHandler)
    {
        this.lookupOutcome = lookupOutcome;
        this.resultHandler = resultHandler;
    }

    @Override
    public void setListener(final AdditionalPromptListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void displayPromptOnCardReader(final IngenicoOperation operation)
    {
        this.operation = operation;
        // The operation must be non-null, and only the DCC part of the lookup outcome is passed to
        // the device.
        final ERROR_ID result =  operation.startDccConfirmation(lookupOutcome.getDccLookupOutcome());

        // Only RESULT_SUCCESS means the prompt is shown; any other code is converted by
        // IngenicoRbaErrorMapper and sent to onPromptError.
        if (result == ERROR_ID.RESULT_SUCCESS)
        {
            commerceLogger.debug("[INGENICO] DccPrompt - prompt displayed");
            listener.onPromptStatus(IngenicoRbaWrapperStatus.DCC_CONFIRMATION_STARTED);
        }
        else
        {
            final IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(result);
            commerceLogger.error("[INGENICO] DccPrompt - error prompting: {}", error);
            listener.onPromptError(error);
        }


    }
}
