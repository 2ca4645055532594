/*
 * While an account type choice is pending, the choice and any end to it are sent to the reader
 * implementation's account type handlers.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;

/**
 * The reader waits for the app to select the account type. An error from the app, or a cancel,
 * ends the selection with that error.
 */
class CardReaderWaitingAccountTypeSelectionState extends CardReaderTransactionInProgressState {

    @Override
    public void selectAccountType(CardReader cardReader, ECLCardReaderTransactionInterface transaction,
            ECLAccountType accountType, StateMachineTransactionStateListener listener) {
        // This is the one continuation accepted here; the other continuations still fall to the
        // base class rejection.
        cardReader.getImpl().handleAccountTypeSelection(listener, (CardReaderTransaction) transaction, accountType);
    }

    @Override
    public void failTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECCError error,
            StateMachineTransactionStateListener listener) {
        // An app error goes to the account type error handler rather than the base
        // error-before-interaction path.
        cardReader.getImpl().handleAccountTypeSelectionError(listener, (CardReaderTransaction) transaction, error);
    }

    @Override
    public void cancelTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transaction,
            StateMachineTransactionStateListener listener, boolean cancelOnReader, boolean disconnect) {
        // Both cancel flags are ignored. The cancel becomes an ECLTransactionCanceled selection
        // error, so it takes the same path as an app failure.
        cardReader.getImpl().handleAccountTypeSelectionError(listener, (CardReaderTransaction) transaction,
                new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
    }
}
