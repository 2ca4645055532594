/*
 * Handles an on-demand disconnect for one card reader, without taking stateLock. started marks any
 * transaction listener with ECLOnDemandDisconnect and, unless the machine is waiting for a card
 * response, moves to disconnectingState. completed moves to disconnectedState under the same
 * condition. A failure restores the state saved at construction and reports a connection error.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLDeviceConnectionChangeReason;

class ReaderDisconnectionStateListener extends StateMachineStateListener {
    final CardReaderStateMachine machine;
    final CardReader cardReader;
    final CardReaderStateCommands currentState;

    ReaderDisconnectionStateListener(CardReaderStateMachine machine, CardReader cardReader, CardReaderStateCommands currentState) {
        this.machine = machine;
        this.cardReader = cardReader;
        this.currentState = currentState;
    }

    @Override
    public void started() {
        if (this.machine.transactionListener != null) {
            // The error is recorded even when the state change below is skipped.
            this.machine.transactionListener.setError(new ECLCommerceError(ECLCommerceError.Codes.ECLOnDemandDisconnect));
        }
        // While a card response is pending, no state change is made here or in completed.
        if (!this.machine.isWaitingForCardResponse()) {
            this.machine.setState(CardReaderStateMachine.disconnectingState);
        }
    }

    @Override
    public void completed() {
        if (!this.machine.isWaitingForCardResponse()) {
            this.machine.setState(CardReaderStateMachine.disconnectedState);
        }
    }

    @Override
    public void inProgress() {
    }

    @Override
    public void failed(ECCError error) {
        this.machine.setState(this.currentState);
        this.machine.cardReaderListenerDispatcher.cardReaderConnectionOrInitializationError(this.cardReader, error);
    }

    @Override
    public void progress(ECLTransactionProgress progress) {
        this.machine.cardReaderListenerDispatcher.cardReaderProgress(this.cardReader, progress);
    }

    @Override
    public void alreadyThere() {
        // A reader that is already disconnected still gets a disconnect notice, with false and
        // DISCONNECTED_UNKNOWN as the reason.
        this.machine.cardReaderListenerDispatcher.cardReaderDisconnected(this.cardReader, false, ECLDeviceConnectionChangeReason.DISCONNECTED_UNKNOWN);
    }
}
