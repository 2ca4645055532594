/*
 * Turns state-machine callbacks for a device pairing into calls on a pairing dispatcher for one
 * card reader. Start, completion, progress and failure are each forwarded while holding the
 * machine's stateLock, so these dispatcher calls never interleave with other code that locks on
 * it. alreadyThere and inProgress do nothing, and no callback here calls setState.
 */
package com.fenterio.commerce;

class DevicePairingStateListener extends StateMachineStateListener {
    final CardReaderStateMachine machine;
    final DevicePairingListenerDispatcher dispatcher;
    final CardReader cardReader;

    DevicePairingStateListener(CardReaderStateMachine machine, DevicePairingListenerDispatcher dispatcher, CardReader cardReader) {
        this.machine = machine;
        this.dispatcher = dispatcher;
        this.cardReader = cardReader;
    }

    @Override
    public void started() {
        synchronized (this.machine.stateLock) {
            this.dispatcher.deviceOperationProgress(this.cardReader, ECLTransactionProgress.DEVICE_PAIRING_STARTED);
        }
    }

    @Override
    public void completed() {
        // The COMPLETED progress event is sent before deviceOperationCompleted, and the result
        // passed is null because pairing produces no value.
        synchronized (this.machine.stateLock) {
            this.dispatcher.deviceOperationProgress(this.cardReader, ECLTransactionProgress.DEVICE_PAIRING_COMPLETED);
            this.dispatcher.deviceOperationCompleted(this.cardReader, null);
        }
    }

    @Override
    public void alreadyThere() {
    }

    @Override
    public void failed(ECCError error) {
        synchronized (this.machine.stateLock) {
            this.dispatcher.deviceOperationError(this.cardReader, error);
        }
    }

    @Override
    public void inProgress() {
    }

    @Override
    public void progress(ECLTransactionProgress progress) {
        synchronized (this.machine.stateLock) {
            this.dispatcher.deviceOperationProgress(this.cardReader, progress);
        }
    }
}
