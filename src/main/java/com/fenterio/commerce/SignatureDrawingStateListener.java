/*
 * Relays signature drawing on the PIN pad to the retrieve-signature dispatcher and switches the
 * shared state machine around it. started reports that drawing began and moves to
 * onDemandOperationInProgressState; completed or failed restore the state captured at
 * construction. providedSignature reports the drawing as completed and delivers the data, leaving
 * the state change to completed. Each callback runs under the machine's stateLock.
 */
package com.fenterio.commerce;

class SignatureDrawingStateListener extends CardReaderStateMachine.RetrieveSignatureStateListener {

    final CardReaderStateMachine machine;

    final CardReaderRetrieveSignatureListenerDispatcher dispatcherListener;

    final CardReader cardReader;

    final CardReaderStateCommands currentState;

    /**
     * Instantiates a new signature drawing state listener.
     *
     * @param machine              the machine
     * @param dispatcherListener  the dispatcher listener
     * @param cardReader          the card reader
     * @param currentState          the current state
     */
    SignatureDrawingStateListener(CardReaderStateMachine machine, CardReaderRetrieveSignatureListenerDispatcher dispatcherListener, CardReader cardReader, CardReaderStateCommands currentState) {

        this.machine = machine;
        this.dispatcherListener = dispatcherListener;
        this.cardReader = cardReader;
        this.currentState = currentState;
    }

    @Override
    public void started() {

        synchronized (machine.stateLock) {

            dispatcherListener.deviceOperationProgress(this.cardReader, ECLTransactionProgress.PIN_PAD_SIGNATURE_DRAWING_STARTED);
            machine.setState(CardReaderStateMachine.onDemandOperationInProgressState);
        }
    }

    @Override
    public void inProgress() {

        synchronized (machine.stateLock) {

            failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInProgress));
        }
    }

    @Override
    public void completed() {

        synchronized (machine.stateLock) {

            machine.setState(currentState);
        }

    }

    @Override
    public void failed(ECCError anError) {

        synchronized (machine.stateLock) {

            // No aborted progress event is sent before the error. The state is restored first, so
            // error receivers see it already reset.
            machine.setState(currentState);

            dispatcherListener.deviceOperationError(cardReader, anError);
        }
    }

    @Override
    public void alreadyThere() {

        synchronized (machine.stateLock) {

            // Overlapping requests fail with ECLTransactionInProgress; the nested lock in failed
            // is allowed because Java monitors are reentrant.
            failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInProgress));
        }
    }

    @Override
    public void progress(ECLTransactionProgress aProgress) {

        synchronized (machine.stateLock) {

            dispatcherListener.deviceOperationProgress(this.cardReader, aProgress);
        }
    }

    @Override
    public void providedSignature(ECLSignatureData signatureData) {

        synchronized (machine.stateLock) {

            // The completion event is sent before the signature data is delivered.
            dispatcherListener.deviceOperationProgress(this.cardReader, ECLTransactionProgress.PIN_PAD_SIGNATURE_DRAWING_COMPLETED);
            dispatcherListener.deviceOperationCompleted(cardReader, signatureData);
        }
    }
}
