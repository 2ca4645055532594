/*
 * None of these callbacks takes stateLock. State changes are split across the two machine
 * references passed in: stateMachine handles the connecting and connected transitions and
 * initialization, while machine handles the disconnect listener, the dispatchers and the fallback
 * to disconnectedState.
 */
package com.fenterio.commerce;

import java.util.EnumSet;

/**
 * Listener for a connect request. It drives the machine from connecting to connected and then
 * initializes the reader with the stored card-read flag.
 */
class ReaderConnectionStateListener extends StateMachineStateListener {
    final CardReaderStateMachine machine;
    final CardReaderStateMachine stateMachine;
    final CardReader cardReader;
    final boolean doCardRead;

    ReaderConnectionStateListener(CardReaderStateMachine machine, CardReaderStateMachine stateMachine, CardReader cardReader, boolean doCardRead) {
        this.machine = machine;
        this.stateMachine = stateMachine;
        this.cardReader = cardReader;
        this.doCardRead = doCardRead;
    }

    @Override
    public void started() {
        this.stateMachine.setState(CardReaderStateMachine.connectingState);
    }

    @Override
    public void completed() {
        // The disconnect listener is registered before the state becomes connected, so it is in
        // place before initialization starts.
        this.machine.registerDisconnectListener(this.cardReader);
        this.stateMachine.setState(CardReaderStateMachine.connectedState);
        this.stateMachine.initializeConnectedReader(this.cardReader, this.doCardRead);
        // CONNECTED is reported to status listeners only after initializeConnectedReader returns.
        this.machine.deviceStatusListenerDispatcher.deviceConnectionStateChanged(this.cardReader, ECLDeviceConnectionState.CONNECTED);
    }

    @Override
    public void alreadyThere() {
        // A reader that is already connected skips the connect steps but is still initialized with
        // the same card-read flag.
        this.stateMachine.initializeConnectedReader(this.cardReader, this.doCardRead);
    }

    @Override
    public void failed(ECCError error) {
        // The error is dispatched first in every case. Any error that is not an ECLCommerceError
        // then drops the machine to disconnectedState, and an ECLCommerceError does the same
        // unless it contains ECLCardReaderUpdating or ECLCardReaderUpdatingKeys, in which case the
        // state is left as it is.
        this.machine.cardReaderListenerDispatcher.cardReaderConnectionOrInitializationError(this.cardReader, error);
        if (!(error instanceof ECLCommerceError)) {
            this.machine.setState(CardReaderStateMachine.disconnectedState);
        } else if (!((ECLCommerceError) error).contains(EnumSet.of(ECLCommerceError.Codes.ECLCardReaderUpdating, ECLCommerceError.Codes.ECLCardReaderUpdatingKeys))) {
            this.machine.setState(CardReaderStateMachine.disconnectedState);
        }
    }

    @Override
    public void inProgress() {
    }

    @Override
    public void progress(ECLTransactionProgress progress) {
        this.machine.cardReaderListenerDispatcher.cardReaderProgress(this.cardReader, progress);
    }
}
