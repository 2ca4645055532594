/*
 * Blocks until the card is out of the reader. After an optional short delay it polls the EMV card
 * status. Each time through the loop it beeps, and it shows the remove-card message once. When the
 * status is neither UNKNOWN nor INSERTED, it reports through the listener. The caller's thread
 * stays blocked for the whole wait.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.DeviceInformationHolder;
import com.fenterio.terminal.ingenico.IngenicoBeepType;
import com.fenterio.terminal.ingenico.IngenicoEmvCardInsertedStatus;
import com.fenterio.terminal.ingenico.IngenicoPredefinedMessageType;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;
import com.fenterio.terminal.ingenico.dto.IngenicoShowPredefinedMessageRequest;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;

public class WaitForCardRemovedState extends BaseTransactionFlowState {

    private final IngenicoOperation operation;
    private final Listener listener;

    public interface Listener {
        void status(boolean cardRemoved);
    }

    public WaitForCardRemovedState(IngenicoRbaWrapper wrapper, Listener listener) {
        this.operation = new IngenicoOperation(wrapper);
        this.listener = listener;

    }

    @Override
    public TransactionFlowState getState() {
        return TransactionFlowState.WAIT_FOR_CARD_REMOVED;
    }

    @Override
    public void execute() {

        IngenicoDeviceInformation deviceInformation = DeviceInformationHolder.getInstance().getDeviceInformation();
        // With no device information, or on a UPP device, the first status query is delayed by 300
        // ms.
        if(deviceInformation == null || deviceInformation.isUppDevice()) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException ie) {
                commerceLogger.error("Could not delay 33.01 status message to RBA");
            }
        }

        IngenicoEmvCardInsertedStatus state = operation.queryEmvStatus().getCardInsertedStatus();

        // Used to show the remove-card message only on the first pass; it is set false after the
        // message is shown.
        boolean cardRemoved = true;
        int delay = 300;

        // An UNKNOWN status is treated like INSERTED, so the loop goes on until the reader reports
        // a definite other state.
        while (state == IngenicoEmvCardInsertedStatus.UNKNOWN || state == IngenicoEmvCardInsertedStatus.INSERTED) {
            try {
                operation.playBeep(IngenicoBeepType.ATTENTION_REQUESTED_NON_ERROR);
                if(cardRemoved) {
                    operation.showPredefinedMessage(new IngenicoShowPredefinedMessageRequest(IngenicoPredefinedMessageType.REMOVE_CARD), null);
                    cardRemoved = false;
                }
                // Each pass waits 300 ms before the next query, so the beep repeats about three
                // times a second until removal.
                Thread.sleep(delay);
                state = operation.queryEmvStatus().getCardInsertedStatus();
            } catch (InterruptedException ie) {
                commerceLogger.error("Could not delay 33.01 status message to RBA");
                // An interrupted sleep reports true but does not leave the loop; the status is
                // queried again only after a later pass that is not interrupted.
                listener.status(true);
            }
        }
        // Reached only once the polled status is neither UNKNOWN nor INSERTED.
        listener.status(false);
    }


}
