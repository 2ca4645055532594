/*
 * Forwards the outcome of showing a form on the card reader to the show-form dispatcher,
 * completing with the form that was requested. Unlike the other state listeners, it never changes
 * the machine's state, and started, inProgress and alreadyThere do nothing. Completion, errors and
 * progress are sent under the machine's stateLock.
 */
package com.fenterio.commerce;

class ShowFormStateListener extends StateMachineStateListener {

    final CardReaderStateMachine machine;

    final CardReaderShowFormListenerDispatcher dispatcherListener;

    final CardReader cardReader;

    final ECLCardReaderInterface.Form form;

    /**
     * Instantiates a new show form state listener.
     *
     * @param machine              the machine
     * @param dispatcherListener  the dispatcher listener
     * @param cardReader         the card reader
     * @param form                   the form
     */
    ShowFormStateListener(CardReaderStateMachine machine, CardReaderShowFormListenerDispatcher dispatcherListener, CardReader cardReader, ECLCardReaderInterface.Form form) {

        this.machine = machine;
        this.dispatcherListener = dispatcherListener;
        this.cardReader = cardReader;
        this.form = form;
    }

    @Override
    public void started() {
    }

    @Override
    public void inProgress() {
    }

    @Override
    public void completed() {

        synchronized(machine.stateLock)
        {
            // The result is the form passed to the constructor, not anything read back from the
            // reader.
            this.dispatcherListener.deviceOperationCompleted(cardReader, this.form);
        }
    }

    @Override
    public void failed(ECCError anError) {

        synchronized(machine.stateLock)
        {
            this.dispatcherListener.deviceOperationError(cardReader, anError);
        }
    }

    /**
     * A duplicate request produces no callback at all.
     */
    @Override
    public void alreadyThere() {
    }

    @Override
    public void progress(ECLTransactionProgress aProgress) {

        synchronized(machine.stateLock)
        {
            this.dispatcherListener.deviceOperationProgress(cardReader, aProgress);
        }
    }
}
