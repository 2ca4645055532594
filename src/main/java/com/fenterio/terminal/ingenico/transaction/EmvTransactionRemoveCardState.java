/*
 * Handles the EMV step that waits for the card to be removed. On execute it may pause briefly,
 * then takes one of two paths. It either tells the listener the card is already out, or stays in
 * this state and, if configured, shows a remove-card prompt on the terminal.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.DeviceInformationHolder;
import com.fenterio.terminal.ingenico.IngenicoEmvCardInsertedStatus;
import com.fenterio.terminal.ingenico.IngenicoPredefinedMessageType;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;
import com.fenterio.terminal.ingenico.dto.IngenicoShowPredefinedMessageRequest;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;

public class EmvTransactionRemoveCardState extends BaseTransactionFlowState {
    private final IngenicoOperation operation;
    /**
     * Only the protected constructor can set this to true. The public one always passes false, so
     * the prompt appears only for subclasses that ask for it.
     */
    protected final boolean showMessage;
    private final Listener listener;
    /**
     * When true, the inserted-status query is skipped and the card is treated as still present, so
     * execute never calls listener.removed().
     */
    private final boolean checkInserted;

    public EmvTransactionRemoveCardState(IngenicoOperation operation, Listener listener, boolean checkInserted) {
        this(operation, false, listener, checkInserted);
    }

    protected EmvTransactionRemoveCardState(IngenicoOperation operation, boolean showMessage, Listener listener, boolean checkInserted) {
        this.operation = operation;
        this.showMessage = showMessage;
        this.listener = listener;
        this.checkInserted = checkInserted;
    }

    @Override
    public TransactionFlowState getState() {
        return TransactionFlowState.EMV_TXN_REMOVE_CARD;
    }

    @Override
    public void execute() {
        IngenicoDeviceInformation deviceInformation = DeviceInformationHolder.getInstance().getDeviceInformation();
        // The 300 ms pause runs when no device information is held or the device reports itself as
        // UPP. Other devices go straight to the status check.
        if ((deviceInformation == null) || deviceInformation.isUppDevice()) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                commerceLogger.error("Could not delay 33.01 status message to RBA");
            }
        }

        // Report removal right away when the card is already out, unless the status query is skipped
        if (checkInserted || (operation.queryEmvStatus().getCardInsertedStatus() == IngenicoEmvCardInsertedStatus.INSERTED))
        {
            if (showMessage) {
                operation.showPredefinedMessage(new IngenicoShowPredefinedMessageRequest(IngenicoPredefinedMessageType.REMOVE_CARD), null);
            }
        } else {
            listener.removed();
        }
    }

    public interface Listener {
        void removed();
    }
}
