/*
 * While a payment type choice is pending, the choice and any end to it are sent to the reader
 * implementation's payment type handlers.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLPaymentType;

/**
 * The reader waits for the app to select the payment type. An error from the app, or a cancel,
 * ends the selection with that error.
 */
class CardReaderWaitingPaymentTypeSelectionState extends CardReaderTransactionInProgressState {

    @Override
    public void selectPaymentType(CardReader cardReader, ECLCardReaderTransactionInterface transaction,
            ECLPaymentType paymentType, StateMachineTransactionStateListener listener) {
        // This is the one continuation accepted here; every other continuation still falls to the
        // base class rejection.
        cardReader.getImpl().handlePaymentTypeSelection(listener, (CardReaderTransaction) transaction, paymentType);
    }

    @Override
    public void failTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECCError error,
            StateMachineTransactionStateListener listener) {
        // An app error goes to the payment type error handler rather than the base
        // error-before-interaction path.
        cardReader.getImpl().handlePaymentTypeSelectionError(listener, (CardReaderTransaction) transaction, error);
    }

    @Override
    public void cancelTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transaction,
            StateMachineTransactionStateListener listener, boolean cancelOnReader, boolean disconnect) {
        // Neither cancel flag reaches the reader. The cancel is turned into an
        // ECLTransactionCanceled error on the same handler that app failures use.
        cardReader.getImpl().handlePaymentTypeSelectionError(listener, (CardReaderTransaction) transaction,
                new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
    }
}
