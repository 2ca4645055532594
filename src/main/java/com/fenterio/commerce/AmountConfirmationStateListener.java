/*
 * Relays the callbacks of an amount-confirmation step on the card reader to the dispatcher, and
 * moves the shared state machine between states around it. started switches the machine to the
 * on-demand-operation state. completed or failed switch it back to the state captured at
 * construction, while providedResult reports the user's answer without touching the state. Every
 * callback runs under the machine's stateLock, so state changes and notifications do not
 * interleave with other code holding that lock.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;

class AmountConfirmationStateListener extends CardReaderStateMachine.ConfirmAmountStateListener {

    final CardReaderStateMachine machine;

    final ECLTransactionType transactionType;

    /**
     * Echoed, together with transactionType, into the result built in providedResult; nothing else
     * reads it.
     */
    final ECLMoney amount;

    final CardReaderOperationListenerDispatcher dispatcherListener;

    final CardReader cardReader;

    /**
     * State the machine returns to when the step completes or fails; it is captured before started
     * replaces it.
     */
    final CardReaderStateCommands currentState;

    final ECLCardReaderConfirmAmountListener listener;

    /**
     * Instantiates a new amount confirmation state listener.
     *
     * @param machine              the machine
     * @param amount              the amount
     * @param transactionType       the transaction type
     * @param dispatcherListener  the dispatcher listener
     * @param cardReader          the card reader
     * @param currentState          the current state
     * @param listener                the listener
     */
    AmountConfirmationStateListener(CardReaderStateMachine machine, ECLMoney amount, ECLTransactionType transactionType, CardReaderOperationListenerDispatcher dispatcherListener, CardReader cardReader, CardReaderStateCommands currentState, ECLCardReaderConfirmAmountListener listener) {

        this.machine = machine;
        this.amount = amount;
        this.transactionType = transactionType;
        this.dispatcherListener = dispatcherListener;
        this.cardReader = cardReader;
        this.currentState = currentState;
        this.listener = listener;
    }

    @Override
    public void started() {

        synchronized (machine.stateLock) {

            dispatcherListener.deviceOperationProgress(this.cardReader, ECLTransactionProgress.AMOUNT_CONFIRMATION_STARTED);
            machine.setState(CardReaderStateMachine.onDemandOperationInProgressState);
        }
    }

    @Override
    public void inProgress() {

        synchronized (machine.stateLock) {

            // A second request while this one runs is reported as ECLTransactionInProgress through
            // failed. Java monitors are reentrant, so the nested synchronized block on the same
            // lock is allowed.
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

            dispatcherListener.deviceOperationProgress(this.cardReader, ECLTransactionProgress.AMOUNT_CONFIRMATION_ABORTED);

            // The state is restored before the error is dispatched, so code reacting to
            // deviceOperationError already sees the machine back in currentState.
            machine.setState(currentState);

            dispatcherListener.deviceOperationError(cardReader, anError);
        }
    }

    @Override
    public void alreadyThere() {

        synchronized (machine.stateLock) {

            failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInProgress));
        }
    }

    @Override
    public void progress(ECLTransactionProgress aProgress) {

        synchronized (machine.stateLock) {

            // Progress goes straight to the caller's listener instead of through
            // dispatcherListener.
            listener.deviceOperationProgress(this.cardReader, aProgress);
        }
    }

    @Override
    public void providedResult(boolean userConfirmed) {

        synchronized (machine.stateLock) {

            // For example, a user who declines yields a result that holds the original amount, the
            // transaction type and false.
            ECLCardReaderAmountConfirmationResult result = new ECLCardReaderAmountConfirmationResult(this.amount, this.transactionType, userConfirmed);

            dispatcherListener.deviceOperationProgress(this.cardReader, ECLTransactionProgress.AMOUNT_CONFIRMATION_COMPLETED);
            dispatcherListener.deviceOperationCompleted(this.cardReader, result);
        }
    }
}
