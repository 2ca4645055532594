/*
 * Handles transaction events while an EMV transaction waits for the card eligibility lookup
 * result. Each event arrives with the reader, the transaction and a listener and is passed to a
 * handler on the reader's implementation. The eligibility outcome and EMV application selection go
 * to their normal handlers, failures and cancels go to their own handlers, and start, EMV or mag
 * stripe completion, payment type, account type and session key continuations are rejected with
 * ECLTransactionIncorrectContinuation. Every transaction method casts the transaction to
 * CardReaderTransaction, so passing any other implementation throws ClassCastException.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLPaymentType;

import java.util.List;

class CardReaderCardEligibilityLookupWaitingForResponseState extends CardReaderTransactionInProgressState
{
    @Override
    public void failTransaction(final CardReader cardReader,
            final ECLCardReaderTransactionInterface transaction, final ECCError error,
            final StateMachineTransactionStateListener listener)
    {
        // The listener is told that an EMV outcome is being handled before the failure is routed,
        // whatever kind of error it is.
        listener.handlingEmvTransactionOutcome();

        final CardReaderTransaction cardReaderTransaction = (CardReaderTransaction)transaction;

        // Routing example: an ECLCommerceError with code ECLTransportCommunicationFailure goes to
        // the transport handler, any other ECLCommerceError goes to the EMV outcome error handler,
        // and an ECCError of any other class goes to handleErrorBeforeInteraction.
        if (error instanceof ECLCommerceError)
        {
            final ECLCommerceError commerceError = (ECLCommerceError)error;

            if (commerceError.getCode() == ECLCommerceError.Codes.ECLTransportCommunicationFailure)
            {
                cardReader.getImpl().handleEmvTransactionTransportCommunicationError(listener, cardReaderTransaction, error);
            }
            else
            {
                cardReader.getImpl().handleEmvTransactionOutcomeError(listener, cardReaderTransaction, error);
            }
        }
        else
        {
            cardReader.getImpl().handleErrorBeforeInteraction(listener, cardReaderTransaction, error);
        }
    }

    @Override
    public void checkCardEligibility(final CardReader cardReader,
            final ECLCardReaderTransactionInterface transaction, final ECLCardEligibilityInfo eligibilityInfo,
            final StateMachineTransactionStateListener listener)
    {
        final CardReaderTransaction cardReaderTransaction = (CardReaderTransaction)transaction;
        // The eligibility result this state waits for; what comes next is decided by the
        // implementation's handler.
        cardReader.getImpl().handleCardEligibilityLookupOutcome(listener, cardReaderTransaction, eligibilityInfo);
    }

    @Override
    public void completeEmvTransaction(final CardReader cardReader, final ECLCardReaderTransactionInterface transaction,
            final ECLEmvCardTransactionOutcome emvCardTransactionOutcome,
            final StateMachineTransactionStateListener listener)
    {
        final CardReaderTransaction cardReaderTransaction = (CardReaderTransaction)transaction;
        // An EMV outcome arriving before the eligibility result is out of order, so the
        // transaction fails with ECLTransactionIncorrectContinuation.
        cardReader.getImpl().handleErrorBeforeInteraction(listener, cardReaderTransaction, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
    }

    @Override
    public void completeCardTransaction(final CardReader cardReader, final ECLCardReaderTransactionInterface transaction,
            final ECLCardTransactionOutcome cardTransactionOutcome,
            final StateMachineTransactionStateListener listener)
    {
        final CardReaderTransaction cardReaderTransaction = (CardReaderTransaction)transaction;
        // A mag stripe outcome is out of order here too and fails the same way.
        cardReader.getImpl().handleErrorBeforeInteraction(listener, cardReaderTransaction, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
    }

    @Override
    public void startTransaction(final CardReader cardReader,
            final ECLCardReaderTransactionInterface transaction, final StateMachineTransactionStateListener listener)
    {
        final CardReaderTransaction cardReaderTransaction = (CardReaderTransaction)transaction;
        // Starting the transaction again while the lookup is pending fails with
        // ECLTransactionIncorrectContinuation.
        cardReader.getImpl().handleErrorBeforeInteraction(listener, cardReaderTransaction, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
    }

    @Override
    public void selectEmvApplication(final CardReader cardReader, final ECLCardReaderTransactionInterface transaction,
            final ECLEmvApplication emvApplication, final StateMachineTransactionStateListener listener)
    {
        final CardReaderTransaction cardReaderTransaction = (CardReaderTransaction)transaction;
        // Application selection is still accepted while the lookup is pending and goes to the
        // normal selection handler.
        cardReader.getImpl().handleEmvApplicationSelection(listener, cardReaderTransaction, emvApplication);
    }

    @Override
    public void selectPaymentType(final CardReader cardReader,
            final ECLCardReaderTransactionInterface transaction,
            final ECLPaymentType paymentType, final StateMachineTransactionStateListener listener)
    {
        final CardReaderTransaction cardReaderTransaction = (CardReaderTransaction)transaction;
        // Payment type selection is not accepted in this state.
        cardReader.getImpl().handleErrorBeforeInteraction(listener, cardReaderTransaction, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
    }

    @Override
    public void selectAccountType(final CardReader cardReader,
            final ECLCardReaderTransactionInterface transaction,
            final ECLAccountType accountType, final StateMachineTransactionStateListener listener)
    {
        final CardReaderTransaction cardReaderTransaction = (CardReaderTransaction)transaction;
        // Account type selection is not accepted in this state.
        cardReader.getImpl().handleErrorBeforeInteraction(listener, cardReaderTransaction, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
    }

    @Override
    public void loadTransactionSessionKeys(final CardReader cardReader,
            final ECLCardReaderTransactionInterface transaction,
            final List<ECLSessionKey> sessionKeys,
            final StateMachineTransactionStateListener listener)
    {
        final CardReaderTransaction cardReaderTransaction = (CardReaderTransaction)transaction;
        // Session keys are not accepted until the eligibility result has been handled.
        cardReader.getImpl().handleErrorBeforeInteraction(listener, cardReaderTransaction, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
    }

    @Override
    public void cancelTransaction(final CardReader cardReader,
            final ECLCardReaderTransactionInterface transaction,
            final StateMachineTransactionStateListener listener, final boolean force, final boolean calledFromUtilityMethod)
    {
        final CardReaderTransaction cardReaderTransaction = (CardReaderTransaction)transaction;
        // Uses the cancel path specific to a pending BIN lookup; force is passed on, and
        // calledFromUtilityMethod has no effect here.
        cardReader.getImpl().cancelTransactionWaitingOnBinLookupOutcome(listener, cardReaderTransaction, force);
    }
    
    @Override
    public void notifyFailure(final ECCError error,
            CardReaderStateMachine.TransactionFailedListener listener)
    {
        // Nothing to clean up in this state, so the failure is acknowledged at once.
        listener.failed();
    }
    
    @Override
    public void finishTransaction(final CardReader cardReader,
            final ECLCardReaderTransactionInterface transaction,
            final ECLTransactionOutcome outcome, final CardReaderStateMachine.TransactionCompletedListener listener)
    {
        // Completion is acknowledged at once without touching the reader.
        listener.completed();
    }
    
    @Override
    public void authorizeTransaction(final CardReader cardReader,
            final CardReaderStateMachine.TransactionAuthorizationListener listener,
            final ECLCardReaderTransactionInterface transaction,
            final ECLTransactionOutcome outcome)
    {
        // Authorization is always refused while the lookup is pending.
        listener.disallow();
    }

}
