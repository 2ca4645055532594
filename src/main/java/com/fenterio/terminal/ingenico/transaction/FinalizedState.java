package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.EmvTransactionStatus;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.IngenicoEmvCardInsertedStatus;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoTransactionType;
import com.fenterio.terminal.ingenico.dto.IngenicoAuthorizationResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoTerminalSoftResetOperationListener;
import com.fenterio.terminal.ingenico.transaction.listener.IngenicoDefaultTransactionFlowListener;

/**
 * State that queries for card insertion and puts the pinpad in ready to start mode.
 */
public class FinalizedState extends BaseTransactionFlowState {

    private final IngenicoRbaWrapper wrapper;
    private IngenicoAuthorizationResponse response;
    private final IngenicoDefaultTransactionFlowListener listener;

    public FinalizedState(IngenicoRbaWrapper wrapper, IngenicoDefaultTransactionFlowListener listener) {
        this.wrapper = wrapper;
        this.listener = listener;
    }

    public void setResponse(IngenicoAuthorizationResponse response) {
        this.response = response;
    }

    @Override
    public TransactionFlowState getState() {
        return TransactionFlowState.FINALIZED;
    }

    @Override
    public void execute() {
        // Balance inquiries on non-Axium devices that carry a balance return here. They skip the
        // EMV query and ready-to-start mode, and transactionFinalized() is not called.
        if (isBalanceInquiry()) {
            return;
        }

        IngenicoOperation operation = new IngenicoOperation(wrapper);
        EmvTransactionStatus status = operation.queryEmvStatus();
        // A null status counts as not inserted. With a card still present, nothing is reset, so
        // execute() must run again after removal.
        if (status != null && status.getCardInsertedStatus() == IngenicoEmvCardInsertedStatus.INSERTED) {
            commerceLogger.debug("Card not yet removed, need to wait for it");
            return;
        }

        commerceLogger.debug("Card is not inserted, going to put the pinpad in ready to start mode now");

        // transactionFinalized() is reported only on Axium devices with a listener, both when the
        // reset starts and when it fails; elsewhere this state never reports it.
        new IngenicoOperation(wrapper).putCardReaderInReadyToStartMode(new IngenicoTerminalSoftResetOperationListener() {
            @Override
            public void onTerminalSoftResetStarted() {
                if (IngenicoConfigurationHelper.getInstance().isAxiumDevice() && listener != null) {
                    // Waits 300 ms on the callback thread before reporting. An interrupt becomes a
                    // RuntimeException, and transactionFinalized() is then skipped.
                    try { Thread.sleep(300); } catch (InterruptedException e) { throw new RuntimeException(e); }
                    listener.transactionFinalized();
                }
            }

            @Override
            public void onTerminalSoftResetFailure(IngenicoRbaWrapperError error) {
                if (IngenicoConfigurationHelper.getInstance().isAxiumDevice() && listener != null) {
                    listener.transactionFinalized();
                }
            }
        }, false);
    }

    @Override
    public boolean isCardRemovalRequired() {
        return false;
    }

    /**
     * The Axium exclusion applies here only; AuthResponseState's balance check has no device
     * condition.
     */
    private boolean isBalanceInquiry() {
        return response != null
            && response.getTransactionType() == IngenicoTransactionType.BALANCE_INQUIRY
            && !IngenicoConfigurationHelper.getInstance().isAxiumDevice()
            && response.getAccountBalance() != null;
    }
}
