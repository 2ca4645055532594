/*
 * Prompts the cardholder for a ZIP code on the card reader as an additional prompt.
 * displayPromptOnCardReader starts AVS entry for the cardholder ZIP field and reports one of three
 * results to the listener: the prompted status, an unsupported-feature error, or a mapped error.
 * The cardholder's answer arrives through onZipCodeAnswer. An entered value goes to the result
 * handler, and a missing value fails the prompt through the listener.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLAVSField;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.error.IngenicoRbaErrorMapper;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.transaction.listener.AdditionalPromptListener;
import com.alnolix.rba_sdk.ERROR_ID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZipCodePrompt implements AdditionalPrompt {

    private static final Logger slf4jLogger = LoggerFactory.getLogger(ZipCodePrompt.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(slf4jLogger, ZipCodePrompt.class.getName());

    private final ResultHandler resultHandler;

    /**
     * Holds the operation that was last passed to displayPromptOnCardReader.
     */
    private IngenicoOperation operation;
    private AdditionalPromptListener listener;

    public interface ResultHandler {

        /**
         * The default does nothing, so a handler that does not override it drops entered ZIP
         * codes.
         */
        default void onZipCodeEntered(String zipCode) {
        }
    }

    public ZipCodePrompt(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    @Override
    public void setListener(AdditionalPromptListener listener) {
        this.listener = listener;
    }

    @Override
    public void displayPromptOnCardReader(IngenicoOperation operation) {
        this.operation = operation;
        ERROR_ID startCallError = operation.startAvsEntry(ECLAVSField.CARDHOLDER_ZIP);
        if (startCallError == ERROR_ID.RESULT_SUCCESS) {
            commerceLogger.debug("[INGENICO] ZipCodePrompt - prompt displayed");
            listener.onPromptStatus(IngenicoRbaWrapperStatus.ZIP_CODE_ENTRY_PROMPTED);
        } else if (startCallError == ERROR_ID.RESULT_ERROR_UNSUPPORTED) {
            commerceLogger.debug("[INGENICO] ZipCodePrompt - not prompting; unsupported for device");
            listener.onPromptError(IngenicoRbaWrapperError.GeneralError.UnsupportedFeature);
        } else {
            IngenicoRbaWrapperError wrapperError = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(startCallError);
            commerceLogger.error("[INGENICO] ZipCodePrompt - error prompting: {}", wrapperError);
            listener.onPromptError(wrapperError);
        }
    }

    /**
     * The customer's answer at the reader: a ZIP entered goes to the result handler, and a cancel
     * (no input) fails the prompt.
     */
    public void onZipCodeAnswer(String zipCode) {
        // Only null counts as a cancel; an empty string still goes to the result handler as an
        // entered ZIP code.
        if (zipCode != null) {
            resultHandler.onZipCodeEntered(zipCode);
        } else {
            listener.onPromptError(IngenicoRbaWrapperError.CardReadError.CancelledOnDevice);
        }
    }

}
