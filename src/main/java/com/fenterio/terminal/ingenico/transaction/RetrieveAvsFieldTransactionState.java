package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.DeviceOperationSelector;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.transaction.listener.AdditionalPromptListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowRetrieveAvsFieldListener;

/**
 * Displays an AVS field input prompt window on the device if supported.
 */
class RetrieveAvsFieldTransactionState extends BaseTransactionFlowState {
    /**
     * The flow is kept so that the ZIP entered reaches its properties and a cancel on the device
     * can be passed to the device-specific cancel handling.
     */
    private DefaultTransactionFlow transactionFlow;
    protected IngenicoRbaWrapper rbaWrapper;
    private TransactionFlowRetrieveAvsFieldListener avsListener = null;
    private AdditionalPrompt avsPrompt;

    public void initialize(DefaultTransactionFlow transactionFlow, IngenicoRbaWrapper rbaWrapper, TransactionFlowRetrieveAvsFieldListener avsListener) {
        this.transactionFlow = transactionFlow;
        this.rbaWrapper = rbaWrapper;
        this.avsListener = avsListener;
    }

    @Override
    public TransactionFlowState getState() {
        return TransactionFlowState.AVS_FIELD_RETRIEVAL;
    }

    /**
     * Each run builds a new ZIP prompt and a new operation.
     */
    @Override
    public void execute() {
        avsPrompt = new ZipCodePrompt(new AvsFieldResultHandler(this));
        avsPrompt.setListener(new AdditionalPromptListener() {
            @Override
            public void onPromptStatus(IngenicoRbaWrapperStatus status) {
                avsListener.avsFieldRetrievalStatus(status);
            }

            @Override
            public void onPromptError(IngenicoRbaWrapperError error) {
                // An unsupported device finishes the state instead of failing it, so the
                // transaction continues without the AVS field.
                if (error == IngenicoRbaWrapperError.GeneralError.UnsupportedFeature) {
                    commerceLogger.info("RetrieveAvsFieldTransactionState.start - skipped AVS field retrieval: unsupported" +
                            " for device");
                    avsListener.onStateFinished();
                } else {
                    commerceLogger.error("RetrieveAvsFieldTransactionState.start - failed due to error: {}", error);
                    // A cancel on the device triggers the device-specific cancel handling before
                    // the failure is reported.
                    if (error == IngenicoRbaWrapperError.CardReadError.CancelledOnDevice) {
                        DeviceOperationSelector.INSTANCE.selectDeviceOperation().operateUponAdditionalPromptCancel(transactionFlow);
                    }
                    avsListener.failedToRetrieveAvsField();
                }
            }
        });
        avsPrompt.displayPromptOnCardReader(new IngenicoOperation(rbaWrapper));
    }

    /**
     * The customer's answer to the ZIP prompt at the reader, null when it was cancelled there.
     */
    void onAvsFieldAnswer(String input) {
        ((ZipCodePrompt) avsPrompt).onZipCodeAnswer(input);
    }

    /**
     * The ZIP entered goes into the authorization request, and the flow goes on.
     */
    void onAvsFieldEntered(String zipCode) {
        transactionFlow.transactionFlowProperties.setAvsZip(zipCode);
        avsListener.onStateFinished();
    }
}
