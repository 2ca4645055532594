/*
 * Shows the extra charge confirmation from the card eligibility lookup on the card reader and
 * reports the outcome to its prompt listener. A successful start is reported as
 * SERVICE_FEE_CONFIRMATION_STARTED, and any other SDK result as the mapped wrapper error.
 */
package com.fenterio.terminal.ingenico.transaction;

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

/**
 * Displays the service fee confirmation prompt on the device.
 */
public class ServiceFeeAdditionalPrompt implements AdditionalPrompt {
    private static final Logger logger = LoggerFactory.getLogger(ServiceFeeAdditionalPrompt.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, ServiceFeeAdditionalPrompt.class.getName());

    private final IngenicoCardEligibilityLookupOutcome cardEligibilityLookupOutcome;
    /**
     * Must be set through setListener before displayPromptOnCardReader, which calls it on both
     * outcomes.
     */
    private AdditionalPromptListener listener;

    public ServiceFeeAdditionalPrompt(IngenicoCardEligibilityLookupOutcome cardEligibilityLookupOutcome) {
        this.cardEligibilityLookupOutcome = cardEligibilityLookupOutcome;
    }

    @Override
    public void setListener(AdditionalPromptListener listener) {
        this.listener = listener;
    }

    @Override
    public void displayPromptOnCardReader(IngenicoOperation ingenicoOp) {
        // Only the extra charge part of the lookup outcome is sent to the reader.
        ERROR_ID errorId = ingenicoOp.startExtraChargeConfirmation(cardEligibilityLookupOutcome.getExtraChargeLookupOutcome());
        // The returned SDK result tells only whether the prompt was started; the customer's answer
        // is not handled in this class.
        if (errorId == ERROR_ID.RESULT_SUCCESS) {
            commerceLogger.debug("[INGENICO] ServiceFeePrompt - prompt displayed");
            listener.onPromptStatus(IngenicoRbaWrapperStatus.SERVICE_FEE_CONFIRMATION_STARTED);
        } else {
            // The SDK error id is mapped to a wrapper error, so the listener receives a wrapper
            // error and not an SDK id.
            IngenicoRbaWrapperError rbaError = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
            commerceLogger.error("[INGENICO] ServiceFeePrompt - error prompting: {}", rbaError);
            listener.onPromptError(IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId));
        }
    }
}
