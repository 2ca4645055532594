package com.fenterio.commerce;

/**
 * The transaction has started on the reader, which waits for the card. Manual card data entered
 * by the app continues the transaction (confirmTransaction); every other continuation is out of
 * sequence.
 */
class CardReaderTransactionStartedState extends CardReaderTransactionInProgressState {

    @Override
    public void startTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transaction,
            StateMachineTransactionStateListener listener) {
        cardReader.getImpl().handleManualCardDataEntered(listener, (CardReaderTransaction) transaction);
    }
}
