/*
 * Shows a surcharge confirmation prompt on the card reader as an additional prompt. The flow sets
 * a listener and then calls displayPromptOnCardReader with a device operation. The start call's
 * result is reported to that listener as a confirmation-started status or as a mapped wrapper
 * error. The eligibility outcome and the restart callback are fixed at construction.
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

public class SurchargePrompt implements AdditionalPrompt {

    private static final Logger slf4jLogger = LoggerFactory.getLogger(SurchargePrompt.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(slf4jLogger, SurchargePrompt.class.getName());

    private final IngenicoCardEligibilityLookupOutcome eligibilityOutcome;
    private final RestartCardReadListener restartCardReadListener;
    private AdditionalPromptListener listener;

    /**
     * Callback that receives the card eligibility lookup outcome when the card read is to restart.
     */
    public interface RestartCardReadListener {
        void restartCardRead(IngenicoCardEligibilityLookupOutcome eligibilityOutcome);
    }

    public SurchargePrompt(IngenicoCardEligibilityLookupOutcome eligibilityOutcome, RestartCardReadListener restartCardReadListener) {
        this.eligibilityOutcome = eligibilityOutcome;
        this.restartCardReadListener = restartCardReadListener;
    }

    @Override
    public void setListener(AdditionalPromptListener listener) {
        this.listener = listener;
    }

    @Override
    public void displayPromptOnCardReader(IngenicoOperation operation) {
        // Only the extra-charge part of the eligibility outcome is sent to the device.
        ERROR_ID startCallError = operation.startExtraChargeConfirmation(eligibilityOutcome.getExtraChargeLookupOutcome());
        // Only the start of the prompt is reported here; the result of the cardholder's
        // confirmation is not handled in this class.
        if (startCallError == ERROR_ID.RESULT_SUCCESS) {
            commerceLogger.debug("[INGENICO] SurchargePrompt - prompt displayed");
            listener.onPromptStatus(IngenicoRbaWrapperStatus.SURCHARGE_CONFIRMATION_STARTED);
        } else {
            // Any non-success code, including an unsupported one, is turned into a wrapper error
            // through the shared mapper before the listener sees it.
            IngenicoRbaWrapperError wrapperError = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(startCallError);
            commerceLogger.error("[INGENICO] SurchargePrompt - error prompting: {}", wrapperError);
            listener.onPromptError(wrapperError);
        }
    }
}
