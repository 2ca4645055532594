package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLEmvApplication;

/**
 * The reader waits for the app to select one of the EMV applications of the card. An error from
 * the app ends the selection with that error, and a cancel cancels the selection.
 */
class CardReaderWaitingApplicationSelectionState extends CardReaderTransactionInProgressState {

    @Override
    public void selectEmvApplication(CardReader cardReader, ECLCardReaderTransactionInterface transaction,
            ECLEmvApplication emvApplication, StateMachineTransactionStateListener listener) {
        cardReader.getImpl().handleEmvApplicationSelection(listener, (CardReaderTransaction) transaction, emvApplication);
    }

    @Override
    public void failTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECCError error,
            StateMachineTransactionStateListener listener) {
        cardReader.getImpl().handleEmvApplicationSelectionError(listener, (CardReaderTransaction) transaction, error);
    }

    @Override
    public void cancelTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transaction,
            StateMachineTransactionStateListener listener, boolean cancelOnReader, boolean disconnect) {
        cardReader.getImpl().cancelEmvApplicationSelection(listener, (CardReaderTransaction) transaction);
    }
}
