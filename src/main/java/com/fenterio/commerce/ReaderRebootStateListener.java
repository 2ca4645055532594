/*
 * Follows a reboot request for one card reader, with each callback holding the machine's
 * stateLock. started moves the machine to rebootingState, then sends PIN_PAD_REBOOTING progress
 * and cardReaderWillReboot. completed moves it to disconnectedState rather than back to the saved
 * state. failed restores the state captured at construction and reports a reboot error, and
 * alreadyThere and inProgress are ignored.
 */
package com.fenterio.commerce;

class ReaderRebootStateListener extends StateMachineStateListener {
    final CardReaderStateMachine machine;
    final CardReader cardReader;
    final CardReaderStateCommands currentState;

    ReaderRebootStateListener(CardReaderStateMachine machine, CardReader cardReader, CardReaderStateCommands currentState) {
        this.machine = machine;
        this.cardReader = cardReader;
        this.currentState = currentState;
    }

    @Override
    public void progress(ECLTransactionProgress progress) {
        synchronized (this.machine.stateLock) {
            this.machine.cardReaderListenerDispatcher.cardReaderProgress(this.cardReader, progress);
        }
    }

    @Override
    public void started() {
        synchronized (this.machine.stateLock) {
            // The state changes before the listeners hear of the reboot, so they observe
            // rebootingState.
            this.machine.setState(CardReaderStateMachine.rebootingState);
            this.machine.cardReaderListenerDispatcher.cardReaderProgress(this.cardReader, ECLTransactionProgress.PIN_PAD_REBOOTING);
            this.machine.cardReaderListenerDispatcher.cardReaderWillReboot(this.cardReader);
        }
    }

    @Override
    public void completed() {
        synchronized (this.machine.stateLock) {
            this.machine.setState(CardReaderStateMachine.disconnectedState);
        }
    }

    @Override
    public void alreadyThere() {
    }

    @Override
    public void failed(ECCError error) {
        synchronized (this.machine.stateLock) {
            // The state is restored before the error goes out, so listeners see the earlier state.
            this.machine.setState(this.currentState);
            this.machine.cardReaderListenerDispatcher.cardReaderRebootError(this.cardReader, error);
        }
    }

    @Override
    public void inProgress() {
    }
}
